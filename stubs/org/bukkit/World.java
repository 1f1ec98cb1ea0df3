// Stand-in for the Bukkit API (no registry serves it): a plain in-memory world, stone below a
// ground level and air above, holding every block that has been changed.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

public class World {
    private final int groundLevel;
    private final Map<Long, Material> changedBlocks = new ConcurrentHashMap<>();

    public World(int groundLevel) {
        this.groundLevel = groundLevel;
    }

    /**
     * These bounds are fixed here; in Bukkit they depend on the world.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        Material type = changedBlocks.get(key(x, y, z));
        if (type != null) {
            return type;
        }
        return y < groundLevel ? Material.STONE : Material.AIR;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        changedBlocks.put(key(x, y, z), type);
    }

    private static long key(int x, int y, int z) {
        return ((x & 0x3FFFFFFL) << 38) | ((y & 0xFFFL) << 26) | (z & 0x3FFFFFFL);
    }
}
