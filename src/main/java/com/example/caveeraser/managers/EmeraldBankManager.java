package com.example.caveeraser.managers;

import com.example.caveeraser.CaveEraser;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Hooks into the EmeraldBank plugin by reflection; money calls only reach it when both a balance
 * and a withdraw method were found, otherwise costs are skipped.
 */
public class EmeraldBankManager {

    private final CaveEraser plugin;
    private Plugin emeraldBankPlugin;
    private Method getBalanceMethod;
    private Method withdrawMethod;
    private boolean available;

    public EmeraldBankManager(CaveEraser plugin) {
        this.plugin = plugin;
        this.available = false;
        detectEmeraldBank();
    }

    private void detectEmeraldBank() {
        // Try to find EmeraldBank plugin
        emeraldBankPlugin = Bukkit.getPluginManager().getPlugin("EmeraldBank");

        if (emeraldBankPlugin == null || !emeraldBankPlugin.isEnabled()) {
            plugin.getLogger().info("EmeraldBank not found. Cost features will be disabled.");
            return;
        }

        try {
            // Try to reflect and find the API methods
            // Common patterns for plugin APIs
            Class<?> emeraldBankClass = emeraldBankPlugin.getClass();

            // Try to find getBalance method
            for (Method method : emeraldBankClass.getDeclaredMethods()) {
                String methodName = method.getName().toLowerCase();

                // Matching is on lowercased substrings, so any declared method containing the text
                // qualifies; if several match, the last one in the loop wins.
                if ((methodName.contains("getbalance") || methodName.contains("get_balance"))
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == Player.class) {
                    getBalanceMethod = method;
                    getBalanceMethod.setAccessible(true);
                }

                // Only the argument count is checked here, not the types; invoke later passes a
                // Player and a double.
                if ((methodName.contains("withdraw") || methodName.contains("remove"))
                    && method.getParameterCount() == 2) {
                    withdrawMethod = method;
                    withdrawMethod.setAccessible(true);
                }
            }

            // If we found the methods, mark as available
            if (getBalanceMethod != null && withdrawMethod != null) {
                available = true;
                plugin.getLogger().info("EmeraldBank integration enabled!");
            } else {
                plugin.getLogger().warning("Could not find EmeraldBank API methods. Please configure manually.");
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to hook into EmeraldBank: " + e.getMessage());
            available = false;
        }
    }

    /**
     * Check if EmeraldBank is available
     */
    public boolean isAvailable() {
        // Rechecked on every call, so disabling EmeraldBank later makes costs free again rather
        // than invoking a dead plugin.
        return available && emeraldBankPlugin != null && emeraldBankPlugin.isEnabled();
    }

    /**
     * Get player's balance
     * @param player The player
     * @return The balance, or 0 if not available
     */
    public double getBalance(Player player) {
        if (!isAvailable()) {
            return 0.0;
        }

        try {
            Object result = getBalanceMethod.invoke(emeraldBankPlugin, player);
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error getting balance: " + e.getMessage());
        }

        // Also reached when the method returns something that is not a Number.
        return 0.0;
    }

    /**
     * Check if player has enough balance
     * @param player The player
     * @param amount The amount to check
     * @return True if player has enough
     */
    public boolean hasBalance(Player player, double amount) {
        if (!isAvailable()) {
            // With no bank hooked up every cost check passes, so callers never block on missing
            // funds.
            return true; // No cost if plugin not available
        }
        return getBalance(player) >= amount;
    }

    /**
     * Withdraw balance from player
     * @param player The player
     * @param amount The amount to withdraw
     * @return True if successful
     */
    public boolean withdraw(Player player, double amount) {
        if (!isAvailable()) {
            // Reports success without taking anything when the bank is unavailable.
            return true; // Always succeed if plugin not available
        }

        try {
            Object result = withdrawMethod.invoke(emeraldBankPlugin, player, amount);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
            // A withdraw method that returns void or a non-boolean is treated as having succeeded.
            return true; // Assume success if no boolean result
        } catch (Exception e) {
            plugin.getLogger().warning("Error withdrawing balance: " + e.getMessage());
            // Any reflective failure counts as a failed withdrawal, so the caller should not go
            // ahead with the paid action.
            return false;
        }
    }

    /**
     * Manually configure method names if auto-detection fails
     * @param getBalanceMethodName Name of getBalance method
     * @param withdrawMethodName Name of withdraw method
     */
    public void configureManually(String getBalanceMethodName, String withdrawMethodName) {
        // Does nothing before EmeraldBank was found; a method that was already detected stays set
        // if no name matches.
        if (emeraldBankPlugin == null) {
            return;
        }

        try {
            Class<?> emeraldBankClass = emeraldBankPlugin.getClass();

            for (Method method : emeraldBankClass.getDeclaredMethods()) {
                if (method.getName().equals(getBalanceMethodName)) {
                    getBalanceMethod = method;
                    getBalanceMethod.setAccessible(true);
                    break;
                }
            }

            for (Method method : emeraldBankClass.getDeclaredMethods()) {
                if (method.getName().equals(withdrawMethodName)) {
                    withdrawMethod = method;
                    withdrawMethod.setAccessible(true);
                    break;
                }
            }

            // Can turn availability on, but a failed lookup never turns it off.
            if (getBalanceMethod != null && withdrawMethod != null) {
                available = true;
                plugin.getLogger().info("EmeraldBank manually configured successfully!");
            }

        } catch (Exception e) {
            plugin.getLogger().severe("Manual configuration failed: " + e.getMessage());
        }
    }
}
