package com.example.caveeraser.scanners;

import com.example.caveeraser.CaveEraser;
import com.example.caveeraser.models.Cave;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Finds air pockets reachable through water by scanning columns and flood-filling from each water
 * surface.
 */
public class CaveScanner {

    private final CaveEraser plugin;

    public CaveScanner(CaveEraser plugin) {
        this.plugin = plugin;
    }

    /**
     * Scan for underwater caves in the specified area
     * @param center Center location for scanning
     * @param radius Radius to scan (x and z)
     * @param playerUUID Player's UUID who is scanning
     * @return List of detected caves
     */
    public List<Cave> scanCaves(Location center, int radius, UUID playerUUID) {
        List<Cave> caves = new ArrayList<>();
        Set<Location> scannedWater = new HashSet<>();

        int minVolume = plugin.getConfigManager().getMinCaveVolume();
        int maxVolume = plugin.getConfigManager().getMaxCaveVolume();
        int maxCaves = plugin.getConfigManager().getMaxCavesPerPlayer();

        int caveIdCounter = 1;

        // Scan in 2D (x, z plane)
        int startX = center.getBlockX() - radius;
        int startZ = center.getBlockZ() - radius;
        int endX = center.getBlockX() + radius;
        int endZ = center.getBlockZ() + radius;

        for (int x = startX; x <= endX; x++) {
            for (int z = startZ; z <= endZ; z++) {
                // Scan from top to bottom
                for (int y = center.getWorld().getMaxHeight() - 1; y >= center.getWorld().getMinHeight(); y--) {
                    Location loc = new Location(center.getWorld(), x, y, z);
                    Block block = loc.getBlock();

                    if (block.getType() == Material.WATER) {
                        // Check if we already scanned this water source
                        if (scannedWater.contains(loc)) {
                            // Keeps the same body of water from producing duplicate caves.
                            continue;
                        }

                        // Scan for cave underneath this water
                        List<Location> caveBlocks = scanCaveBelow(loc, scannedWater);

                        // Each accepted cave takes the next id, so ids run 1, 2, 3 in the order
                        // found.
                        if (caveBlocks.size() >= minVolume && caveBlocks.size() <= maxVolume) {
                            Location caveCenter = calculateCenter(caveBlocks);
                            Cave cave = new Cave(caveIdCounter++, playerUUID, caveCenter, caveBlocks);
                            caves.add(cave);

                            // Stops the whole scan as soon as the per-player limit is reached.
                            if (caves.size() >= maxCaves) {
                                return caves;
                            }
                        }
                    }
                }
            }
        }

        return caves;
    }

    /**
     * Scan for cave blocks below a water source using BFS
     * @param waterLoc Water source location
     * @param scannedWater Set of already scanned water locations
     * @return List of air blocks forming the cave
     */
    private List<Location> scanCaveBelow(Location waterLoc, Set<Location> scannedWater) {
        List<Location> caveBlocks = new ArrayList<>();
        Queue<Location> queue = new LinkedList<>();
        Set<Location> visited = new HashSet<>();

        Set<Location> waterBlocks = new HashSet<>();  // Water blocks in contact with cave

        // Find the water surface (Y coordinate where water starts)
        int waterLevel = findWaterSurfaceLevel(waterLoc);

        // Start BFS from just below water surface
        Location startLoc = waterLoc.clone();
        // Starts one block below the topmost water block in this column.
        startLoc.setY(waterLevel - 1);
        queue.add(startLoc);
        visited.add(startLoc);

        int maxDistanceFromWater = plugin.getConfigManager().getMaxDistanceFromWater();
        int minY = plugin.getConfigManager().getScanMinY();
        int maxY = plugin.getConfigManager().getScanMaxY();
        int minWaterBlocks = plugin.getConfigManager().getMinWaterBlocks();
        int maxVolume = plugin.getConfigManager().getMaxCaveVolume();

        while (!queue.isEmpty()) {
            Location current = queue.poll();
            Block block = current.getBlock();
            Material type = block.getType();

            // Check if in valid Y range
            if (current.getBlockY() < minY || current.getBlockY() > maxY) {
                // Blocks outside the configured Y band are neither collected nor expanded.
                continue;
            }

            // Check if this is air block
            if (type == Material.AIR || type == Material.CAVE_AIR) {
                // Air too far from the nearest water is neither collected nor expanded
                if (maxDistanceFromWater > 0) {
                    // When no water has been recorded yet the distance counts as 0, so early air
                    // always passes.
                    double minDistanceToWater = getMinDistanceToWater(current, waterBlocks);
                    if (minDistanceToWater > maxDistanceFromWater) {
                        continue;
                    }
                }

                caveBlocks.add(current.clone());

                // Check if cave is getting too large
                if (caveBlocks.size() > maxVolume) {
                    // Too large, abandon this cave
                    return new ArrayList<>();
                }

            } else if (type == Material.WATER && current.getBlockY() < waterLevel) {
                // Only collect water blocks below the surface level
                scannedWater.add(current.clone());
                waterBlocks.add(current.clone());  // Track water blocks for distance check
            } else {
                if (type == Material.WATER && current.getBlockY() == waterLevel) {
                    // The surface of this body is marked but not flooded, so its columns start no
                    // scan of their own.
                    scannedWater.add(current.clone());
                }
                continue;
            }

            // Continue scanning neighbors
            for (Location neighbor : getNeighbors(current)) {
                // Caps the visited set at maxVolume plus 10000 to bound the work; neighbors beyond
                // the cap are dropped, so the flood can end early.
                if (!visited.contains(neighbor) && visited.size() < maxVolume + 10000) {
                    visited.add(neighbor);
                    queue.add(neighbor);
                }
            }
        }

        // Check if there are enough water blocks near the cave
        if (waterBlocks.size() < minWaterBlocks) {
            // Caves touching too little water are discarded.
            return new ArrayList<>();
        }

        return caveBlocks;
    }

    /**
     * Get minimum distance from a location to any water block
     * @param loc Location to check
     * @param waterBlocks Set of water block locations
     * @return Minimum distance to water, or 0 if no water found
     */
    private double getMinDistanceToWater(Location loc, Set<Location> waterBlocks) {
        if (waterBlocks.isEmpty()) {
            return 0;
        }

        double minDistance = Double.MAX_VALUE;
        for (Location waterLoc : waterBlocks) {
            // Linear in the number of water blocks, called for every air block checked.
            double distance = loc.distance(waterLoc);
            minDistance = Math.min(minDistance, distance);
        }

        return minDistance;
    }

    /**
     * Find the Y coordinate of the water surface
     * @param loc Starting location (should be water)
     * @return Y coordinate of water surface
     */
    private int findWaterSurfaceLevel(Location loc) {
        int y = loc.getBlockY();
        Location checkLoc = loc.clone();

        // Scan upward to find non-water block
        while (y < loc.getWorld().getMaxHeight()) {
            checkLoc.setY(y);
            if (checkLoc.getBlock().getType() != Material.WATER) {
                // Gives the Y of the highest contiguous water block above the start, e.g. water at
                // 60 to 62 with air at 63 returns 62.
                return y - 1;  // Return the level of the last water block
            }
            y++;
        }

        return y - 1;
    }

    /**
     * Get 6 adjacent neighbors of a location
     * @param loc Center location
     * @return List of neighbors
     */
    private List<Location> getNeighbors(Location loc) {
        List<Location> neighbors = new ArrayList<>();
        // Six face neighbors only, so diagonal gaps do not join two pockets.
        neighbors.add(loc.clone().add(1, 0, 0));
        neighbors.add(loc.clone().add(-1, 0, 0));
        neighbors.add(loc.clone().add(0, 1, 0));
        neighbors.add(loc.clone().add(0, -1, 0));
        neighbors.add(loc.clone().add(0, 0, 1));
        neighbors.add(loc.clone().add(0, 0, -1));
        return neighbors;
    }

    /**
     * Calculate center of mass for cave blocks
     * @param blocks List of cave blocks
     * @return Center location
     */
    private Location calculateCenter(List<Location> blocks) {
        if (blocks.isEmpty()) {
            // Never reached from scanCaves, whose size check rejects empty lists unless the
            // minimum volume is 0 or less.
            return null;
        }

        double sumX = 0, sumY = 0, sumZ = 0;

        for (Location loc : blocks) {
            sumX += loc.getX();
            sumY += loc.getY();
            sumZ += loc.getZ();
        }

        int size = blocks.size();
        // Averages the block corner coordinates, so the center can fall between blocks or inside
        // solid rock.
        return new Location(
            blocks.get(0).getWorld(),
            sumX / size,
            sumY / size,
            sumZ / size
        );
    }
}
