/*
 * Replaces water, lava, air and cave air with a chosen material in a square of chunks around a
 * center chunk. It skips configured protected materials, a sphere around the player, and any
 * height at or above the player's block Y. All target blocks are collected first in one
 * synchronous pass. They are then set in per-tick batches on a timer task, which messages the
 * player at the start, at each 10000-block mark and at completion. countBlocksToFill runs the same
 * collection only to get a count for cost estimation.
 */
package com.example.caveeraser.fillers;

import com.example.caveeraser.CaveEraser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * チャンク単位でブロックを置換するクラス
 */
public class ChunkFiller {

    private final CaveEraser plugin;

    public ChunkFiller(CaveEraser plugin) {
        this.plugin = plugin;
    }

    /**
     * 指定位置を中心に周辺チャンクの水・溶岩・空気を指定ブロックに置換
     * @param player プレイヤー
     * @param centerChunk 中心チャンク
     * @param radius チャンク半径
     * @param fillMaterial 置換先の材料
     * @param onComplete 完了時のコールバック
     */
    public void fillChunks(Player player, Chunk centerChunk, int radius, Material fillMaterial, Runnable onComplete) {
        // A radius r gives (2r+1)² chunks; for example radius 1 covers 9 chunks and radius 0 only
        // the center.
        List<Chunk> chunksToFill = getChunksInRadius(centerChunk, radius);
        Set<Material> protectedBlocks = plugin.getConfigManager().getProtectedBlocks();
        int playerProtRadius = plugin.getConfigManager().getPlayerProtectionRadius();

        // 置換対象のブロックを収集
        int totalBlocks = 0;
        // Grouped by chunk only for counting; fillBlocksAsync flattens it in HashMap order, so
        // chunks are not filled in collection order.
        Map<Chunk, List<Block>> blocksToChange = new HashMap<>();

        for (Chunk chunk : chunksToFill) {
            List<Block> blocks = getBlocksToFill(chunk, player.getLocation(), playerProtRadius, protectedBlocks);
            blocksToChange.put(chunk, blocks);
            totalBlocks += blocks.size();
        }

        // formatMessage takes alternating placeholder names and values.
        player.sendMessage(plugin.getConfigManager().formatMessage("chunkfill-start", 
            "chunks", chunksToFill.size(), "blocks", totalBlocks));

        // tickごとに分割して置換実行
        fillBlocksAsync(blocksToChange, fillMaterial, totalBlocks, player, onComplete);
    }

    /**
     * 指定チャンクから半径N以内のチャンクリストを取得
     */
    private List<Chunk> getChunksInRadius(Chunk centerChunk, int radius) {
        List<Chunk> chunks = new ArrayList<>();
        World world = centerChunk.getWorld();
        int centerX = centerChunk.getX();
        int centerZ = centerChunk.getZ();

        // A negative radius makes both loops empty and returns no chunks.
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                // getChunkAt may load the chunk, so large radii load many chunks here on the
                // calling thread.
                chunks.add(world.getChunkAt(x, z));
            }
        }
        return chunks;
    }

    /**
     * チャンク内の置換対象ブロックを取得
     */
    private List<Block> getBlocksToFill(Chunk chunk, Location playerLoc, int playerProtRadius, Set<Material> protectedBlocks) {
        List<Block> blocks = new ArrayList<>();
        World world = chunk.getWorld();
        // Shifting left by 4 turns a chunk coordinate into the world coordinate of its corner
        // block; this also holds for negatives, e.g. chunk -1 starts at block -16.
        int chunkX = chunk.getX() << 4; // 16で掛ける
        int chunkZ = chunk.getZ() << 4;
        int minY = plugin.getConfigManager().getChunkFillMinY();
        int maxY = plugin.getConfigManager().getChunkFillMaxY();

        // プレイヤーがいるY座標より下のみを対象（頭上のスペースを保護）
        int playerY = playerLoc.getBlockY();
        // Example: a player standing at Y=64 with the default max of 320 gives maxY 63. If minY
        // ends up above maxY, the Y loop yields nothing.
        if (maxY > playerY - 1) {
            maxY = playerY - 1;
        }

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Horizontal offsets are fixed per column, so they are computed outside the Y
                // loop.
                int dx = chunkX + x - playerLoc.getBlockX();
                int dz = chunkZ + z - playerLoc.getBlockZ();
                for (int y = minY; y <= maxY; y++) {
                    // プレイヤーから保護半径以内のブロックは置換しない
                    if (dx * dx + (y - playerY) * (y - playerY) + dz * dz <= playerProtRadius * playerProtRadius) {
                        continue;
                    }
                    Block block = world.getBlockAt(chunkX + x, y, chunkZ + z);
                    // The block is only read after the distance check. A protected material is
                    // excluded even when it is one of the four replaceable types.
                    Material type = block.getType();

                    // 保護ブロック以外の水・溶岩・空気ブロックが置換対象
                    if (!protectedBlocks.contains(type) && 
                        (type == Material.WATER || type == Material.LAVA || 
                         type == Material.AIR || type == Material.CAVE_AIR)) {
                        blocks.add(block);
                    }
                }
            }
        }
        return blocks;
    }

    /**
     * tickごとに分割してブロックを置換
     */
    private void fillBlocksAsync(Map<Chunk, List<Block>> blocksToChange, Material fillMaterial, int totalBlocks, Player player, Runnable onComplete) {
        // 全ブロックを1つのリストに統合
        List<Block> allBlocks = new ArrayList<>();
        // Flattened so one cursor can walk every block across all chunks.
        for (List<Block> blocks : blocksToChange.values()) {
            allBlocks.addAll(blocks);
        }
        int blocksPerTick = plugin.getConfigManager().getBlocksPerTick();

        new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                int processed = 0;
                // Same batching as CaveFiller: at most blocksPerTick blocks per run.
                while (index < allBlocks.size() && processed < blocksPerTick) {
                    Block block = allBlocks.get(index);
                    block.setType(fillMaterial, false);
                    index++;
                    processed++;
                }

                // 進捗報告（10000ブロックごと）
                if (index / 10000 > (index - processed) / 10000) {
                    // Sent when this batch crossed a multiple of 10000. Example: with 1000 blocks
                    // per tick, a run that goes from 9000 to 10000 gives 1 > 0, and with 25000
                    // total it reports 40 percent. An empty list never gets here, so totalBlocks
                    // is never 0 in the division.
                    player.sendMessage(plugin.getConfigManager().formatMessage("chunkfill-progress", 
                        "current", index, "total", totalBlocks, "percent", (int) ((double) index / totalBlocks * 100.0)));
                }

                // 完了
                if (index >= allBlocks.size()) {
                    // An empty list completes on the first run and reports 0 blocks.
                    cancel();
                    player.sendMessage(plugin.getConfigManager().formatMessage("chunkfill-complete", 
                        "blocks", totalBlocks));

                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * 置換対象のブロック数を数える（コスト試算用）
     */
    public int countBlocksToFill(Chunk centerChunk, int radius, Location playerLoc) {
        // Does the full block-by-block scan, so a cost check followed by fillChunks scans the area
        // twice.
        List<Chunk> chunks = getChunksInRadius(centerChunk, radius);
        Set<Material> protectedBlocks = plugin.getConfigManager().getProtectedBlocks();
        int playerProtRadius = plugin.getConfigManager().getPlayerProtectionRadius();
        
        int total = 0;
        for (Chunk chunk : chunks) {
            total += getBlocksToFill(chunk, playerLoc, playerProtRadius, protectedBlocks).size();
        }
        return total;
    }
}
