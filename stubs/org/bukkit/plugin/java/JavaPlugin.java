// Stand-in for the Bukkit API (no registry serves it): the base of a plug-in, with its data
// folder, its config.yml and the commands its plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private String name;
    private File dataFolder;
    private ConfigurationSection description;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the PluginManager stand-in when it loads or registers the plug-in. */
    public final void init(String pluginName, File pluginDataFolder, ConfigurationSection description) {
        this.name = pluginName;
        this.dataFolder = pluginDataFolder;
        this.description = description;
        if (description.get("commands") instanceof ConfigurationSection declared) {
            declared.getKeys(false).forEach(command -> commands.put(command, new PluginCommand()));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /** Copies config.yml out of the plug-in's jar into its data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit, this stub sets no defaults from the jar's config.yml, so a key missing from
     * the file reads as absent.
     */
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            config = file.exists() ? FileConfiguration.load(Files.newInputStream(file.toPath())) : new FileConfiguration(Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The plug-in's plugin.yml. */
    public ConfigurationSection getDescription() {
        return description;
    }

    /**
     * The name must match exactly; Bukkit lower-cases it and also accepts the plug-in's prefixed
     * form.
     */
    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    /**
     * Bukkit gives a logger that prefixes each message with the plug-in name; this one is a plain
     * named logger.
     */
    public Logger getLogger() {
        return Logger.getLogger(name);
    }
}
