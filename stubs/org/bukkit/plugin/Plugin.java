// Stand-in for the Bukkit API (no registry serves it): a plug-in as other plug-ins see it.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
