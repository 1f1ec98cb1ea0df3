/*
 * Bukkit plugin entry point that wires the cave-filling feature together. On enable it stores a
 * static self-reference, writes the default config, builds the config, cave and emerald-bank
 * managers, and registers one object as both executor and tab completer for "caveerase". Commands
 * reach the managers through the getters. On disable it cancels the cave manager's running tasks.
 */
package com.example.caveeraser;

import com.example.caveeraser.commands.CaveEraseCommand;
import com.example.caveeraser.managers.CaveManager;
import com.example.caveeraser.managers.ConfigManager;
import com.example.caveeraser.managers.EmeraldBankManager;

import org.bukkit.plugin.java.JavaPlugin;

public class CaveEraser extends JavaPlugin {
    private static CaveEraser instance;
    private ConfigManager configManager;
    private CaveManager caveManager;
    private EmeraldBankManager emeraldBankManager;

    @Override
    public void onEnable() {
        // Assigned before the managers are built, so getInstance already returns this plugin while
        // their constructors run.
        instance = this;

        // デフォルト設定を保存
        saveDefaultConfig();

        // マネージャーの初期化
        this.configManager = new ConfigManager(this);
        this.caveManager = new CaveManager(this);
        this.emeraldBankManager = new EmeraldBankManager(this);

        // コマンドの登録
        CaveEraseCommand commandExecutor = new CaveEraseCommand(this);
        getCommand("caveerase").setExecutor(commandExecutor);
        getCommand("caveerase").setTabCompleter(commandExecutor);

        getLogger().info("CaveEraser has been enabled!");
    }

    @Override
    public void onDisable() {
        // 実行中のタスクをキャンセル
        if (caveManager != null) {
            // The null check covers a disable that follows an enable which stopped before
            // caveManager was assigned.
            caveManager.cancelAllTasks();
        }

        getLogger().info("CaveEraser has been disabled!");
    }

    public static CaveEraser getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CaveManager getCaveManager() {
        return caveManager;
    }

    public EmeraldBankManager getEmeraldBankManager() {
        return emeraldBankManager;
    }
}
