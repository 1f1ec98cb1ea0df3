// Stand-in for the EmeraldBank plug-in (no registry serves it): real emerald balances per player,
// each starting at 0. Only deposit, which a test calls itself, puts emeralds in.
package emeraldbank;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EmeraldBank extends JavaPlugin {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    /** Takes the amount from the player's balance; refuses, taking nothing, what is not there. */
    public synchronized boolean withdraw(Player player, double amount) {
        double balance = getBalance(player);
        if (amount > balance) {
            return false;
        }
        balances.put(player.getUniqueId(), balance - amount);
        return true;
    }

    public synchronized void deposit(Player player, double amount) {
        balances.merge(player.getUniqueId(), amount, Double::sum);
    }
}
