// Stand-in for the Bukkit API (no registry serves it): loads plug-ins by their plugin.yml as a
// server does, keeps them by name, enables and disables them and hands commands on to them.
package org.bukkit.plugin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Loads the plug-in in a jar (or class folder): plugin.yml names its main class; its data folder is pluginsFolder/name. */
    public JavaPlugin loadPlugin(File source, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        FileConfiguration description = FileConfiguration.load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main", null))
            .getDeclaredConstructor().newInstance();
        String name = description.getString("name", null);
        registerPlugin(name, plugin, new File(pluginsFolder, name), description);
        return plugin;
    }

    public void registerPlugin(String name, JavaPlugin plugin, File dataFolder, ConfigurationSection description) {
        plugin.init(name, dataFolder, description);
        plugins.put(name, plugin);
    }

    /**
     * An exception from onEnable reaches the caller here; Bukkit logs it instead.
     */
    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugins() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) {
            enabled.get(i).setEnabled(false);
        }
    }

    /** Runs a typed command through the enabled plug-in that declares it; false when none does. */
    public boolean dispatch(CommandSender sender, String label, String[] args) {
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(label);
            // A disabled plug-in's command is passed over here, whereas Bukkit throws
            // CommandException for it.
            if (command != null && plugin.isEnabled()) {
                command.execute(sender, label, args);
                return true;
            }
        }
        return false;
    }
}
