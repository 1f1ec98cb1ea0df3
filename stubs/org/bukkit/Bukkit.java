// Stand-in for the Bukkit API (no registry serves it): the static gateway to the server that the
// stand-in server in standin/ sets up.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static BukkitScheduler scheduler;
    private static PluginManager pluginManager;

    private Bukkit() {
    }

    /**
     * May run twice here; Bukkit refuses a second server.
     */
    public static void setServer(BukkitScheduler serverScheduler, PluginManager serverPluginManager) {
        scheduler = serverScheduler;
        pluginManager = serverPluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }
}
