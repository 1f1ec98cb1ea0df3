/*
 * Fills a cave's stored air-block locations with one material, either in per-tick batches on a
 * repeating scheduler task or all at once, as the config chooses. fillCaves chains caves one after
 * another: each cave's completion callback starts the next cave, and the caller's callback runs
 * after the last cave, or at once for an empty list. Blocks are set with physics updates off.
 */
package com.example.caveeraser.fillers;

import com.example.caveeraser.CaveEraser;
import com.example.caveeraser.models.Cave;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 洞窟を埋めるクラス
 */
public class CaveFiller {

    private final CaveEraser plugin;

    public CaveFiller(CaveEraser plugin) {
        this.plugin = plugin;
    }

    /**
     * 洞窟を指定したブロックで埋める
     */
    public void fillCave(Cave cave, Material fillMaterial, Runnable onComplete, Consumer<int[]> onProgress) {
        List<Location> airBlocks = cave.getAirBlocks();
        int totalBlocks = airBlocks.size();
        // Read once per fill, so a config reload during a running fill does not change the batch
        // size.
        int blocksPerTick = plugin.getConfigManager().getBlocksPerTick();

        if (plugin.getConfigManager().isAsyncProcessing()) {
            // tickごとに分割して処理
            new BukkitRunnable() {
                // Cursor into airBlocks that persists between timer runs; each run resumes where
                // the previous one stopped.
                int index = 0;
                
                @Override
                public void run() {
                    int processed = 0;
                    // Example: 2500 blocks at 1000 per tick take three runs (1000, 1000, 500), and
                    // progress reports [1000,2500], [2000,2500], then [2500,2500].
                    while (index < totalBlocks && processed < blocksPerTick) {
                        Location loc = airBlocks.get(index);
                        // Passing false skips physics updates, so neighbouring blocks such as
                        // flowing water are not updated as each block changes.
                        loc.getBlock().setType(fillMaterial, false);
                        index++;
                        processed++;
                    }

                    if (onProgress != null) {
                        onProgress.accept(new int[]{index, totalBlocks});
                    }

                    // An empty cave reports [0,0] on the first run and then completes straight
                    // away.
                    if (index >= totalBlocks) {
                        cancel();
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }
                }
            }.runTaskTimer(plugin, 0L, 1L);
        } else {
            // 一括で同期処理
            for (Location loc : airBlocks) {
                // This path sets every block within this one call, on the caller's thread.
                loc.getBlock().setType(fillMaterial, false);
            }
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * 複数の洞窟を順番に埋める
     */
    public void fillCaves(List<Cave> caves, Material fillMaterial, Runnable onComplete) {
        if (caves.isEmpty()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        fillCaveRecursive(caves, 0, fillMaterial, onComplete);
    }

    /**
     * In sync mode the completion callback runs inside fillCave, so each cave adds stack frames
     * until the whole list is done. In async mode each next cave starts from a scheduler run.
     */
    private void fillCaveRecursive(List<Cave> caves, int index, Material fillMaterial, Runnable onComplete) {
        if (index >= caves.size()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        Cave cave = caves.get(index);
        // No progress callback is passed, so chained fills report nothing per tick.
        fillCave(cave, fillMaterial, () -> {
            fillCaveRecursive(caves, index + 1, fillMaterial, onComplete);
        }, null);
    }
}
