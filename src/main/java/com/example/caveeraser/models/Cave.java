/*
 * Holds one detected cave, fixed at construction: the constructor copies the given air-block list,
 * derives the volume and vertical depth from it and records the scan time. The block getter
 * returns a fresh copy, so callers cannot change the stored list.
 */
package com.example.caveeraser.models;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

public class Cave {

    private final int id;
    private final UUID playerUUID;
    private final Location center;
    private final List<Location> airBlocks;
    private final int volume;
    private final int depth;
    private final long scanTime;

    public Cave(int id, UUID playerUUID, Location center, List<Location> airBlocks) {
        this.id = id;
        this.playerUUID = playerUUID;
        this.center = center;
        this.airBlocks = new ArrayList<>(airBlocks);
        this.volume = airBlocks.size();
        // calculateDepth reads the airBlocks field, so it must run after the copy is assigned.
        this.depth = calculateDepth();
        this.scanTime = System.currentTimeMillis();
    }

    /**
     * Depth is the inclusive span of block Y values: blocks at Y 10 and 14 give 14 - 10 + 1 = 5,
     * and an empty list gives 0.
     */
    private int calculateDepth() {
        if (airBlocks.isEmpty()) {
            return 0;
        }

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        for (Location loc : airBlocks) {
            minY = Math.min(minY, loc.getBlockY());
            maxY = Math.max(maxY, loc.getBlockY());
        }

        return maxY - minY + 1;
    }

    // Getters
    public int getId() {
        return id;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public Location getCenter() {
        return center;
    }

    public List<Location> getAirBlocks() {
        return new ArrayList<>(airBlocks);
    }

    public int getVolume() {
        return volume;
    }

    public int getDepth() {
        return depth;
    }

    public long getScanTime() {
        return scanTime;
    }

    /**
     * Text uses § color codes, and the center is dereferenced, so a null center throws here.
     */
    public String getFormattedInfo() {
        return String.format("§6洞窟 #%d§r\n§7中心座標:§r X=%d, Y=%d, Z=%d\n§7体積:§r %d ブロック\n§7深さ:§r %d ブロック",
            id,
            center.getBlockX(),
            center.getBlockY(),
            center.getBlockZ(),
            volume,
            depth
        );
    }
}
