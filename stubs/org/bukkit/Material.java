// Stand-in for the Bukkit API (no registry serves it): the block types the plug-in's code and
// config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, WATER, LAVA, STONE, COBBLESTONE, DIRT, GRAVEL, SAND;

    /** Looks a material up by name, in any case; null when there is none. */
    public static Material matchMaterial(String name) {
        // A "minecraft:" prefix is not stripped here, unlike in Bukkit.
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
