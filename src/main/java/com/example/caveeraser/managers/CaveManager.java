/*
 * Coordinates per-player cave work: scanning, filling one stored cave by id, scanning and then
 * filling all caves found, and filling a chunk area. Each operation is charged through the bank
 * manager before it starts. processingPlayers acts as a per-player guard: each entry point refuses
 * if the UUID is present, adds it before work and removes it in its completion or early-exit
 * paths. Scans run on an async task, and their results are handed back with runTask so messages,
 * payment and filling happen on the main thread. playerCaves keeps the latest scanCaves result per
 * player, and fillCave reads it.
 */
package com.example.caveeraser.managers;

import com.example.caveeraser.CaveEraser;
import com.example.caveeraser.fillers.CaveFiller;
import com.example.caveeraser.fillers.ChunkFiller;
import com.example.caveeraser.models.Cave;
import com.example.caveeraser.scanners.CaveScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * 洞窟の管理を行うクラス
 */
public class CaveManager {

    private final CaveEraser plugin;
    private final CaveScanner scanner;
    private final CaveFiller filler;
    private final ChunkFiller chunkFiller;
    /**
     * Latest scan result per player. Only scanCaves replaces it; autoFillCaves does not store its
     * scan.
     */
    private final Map<UUID, List<Cave>> playerCaves;
    private final Map<UUID, BukkitTask> activeTasks;
    /**
     * Concurrent key set, like the two maps, because entries are checked and changed from
     * scheduler callbacks.
     */
    private final Set<UUID> processingPlayers;

    public CaveManager(CaveEraser plugin) {
        this.plugin = plugin;
        this.scanner = new CaveScanner(plugin);
        this.filler = new CaveFiller(plugin);
        this.chunkFiller = new ChunkFiller(plugin);
        this.playerCaves = new ConcurrentHashMap<>();
        this.activeTasks = new ConcurrentHashMap<>();
        this.processingPlayers = ConcurrentHashMap.newKeySet();
    }

    /**
     * 洞窟スキャンを実行
     */
    public void scanCaves(Player player, int radius, Runnable onComplete) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(plugin.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        processingPlayers.add(uuid);

        // The scan runs on an async task, and its result is stored before switching back to the
        // main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Cave> caves = scanner.scanCaves(player.getLocation(), radius, uuid);
            playerCaves.put(uuid, caves);

            // Back on the main thread to clear the guard, message the player and run the callback.
            Bukkit.getScheduler().runTask(plugin, () -> {
                processingPlayers.remove(uuid);

                if (caves.isEmpty()) {
                    player.sendMessage(plugin.getConfigManager().formatMessage("scan-no-caves"));
                } else {
                    player.sendMessage(plugin.getConfigManager().formatMessage(
                            "scan-complete", "count", caves.size()));
                }

                if (onComplete != null) {
                    onComplete.run();
                }
            });
        });
    }

    /**
     * 指定IDの洞窟を埋める
     */
    public void fillCave(Player player, int caveId, Material fillMaterial) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(plugin.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        // Looks in the last scanCaves result; null if the player never scanned or the id is not in
        // it.
        Cave cave = getCave(uuid, caveId);
        if (cave == null) {
            player.sendMessage(plugin.getConfigManager().formatMessage("error-no-cave", "id", caveId));
            return;
        }

        // コストチェック
        double cost = plugin.getConfigManager().calculateCost(cave.getVolume());
        // Money is charged only when cost is enabled and the bank is available. The cost message
        // below is still sent whenever cost > 0.
        if (plugin.getConfigManager().isCostEnabled() && plugin.getEmeraldBankManager().isAvailable()) {
            if (!plugin.getEmeraldBankManager().hasBalance(player, cost)) {
                player.sendMessage(plugin.getConfigManager().formatMessage(
                        "error-insufficient-funds", "cost", String.format("%.2f", cost)));
                return;
            }
            // Payment is taken before the fill starts.
            plugin.getEmeraldBankManager().withdraw(player, cost);
        }

        // The guard is set only after lookup and payment succeed, so early returns above need no
        // cleanup.
        processingPlayers.add(uuid);
        player.sendMessage(plugin.getConfigManager().formatMessage(
                "fill-start", "id", caveId, "blocks", cave.getVolume()));

        if (cost > 0) {
            player.sendMessage(plugin.getConfigManager().formatMessage(
                    "fill-cost", "cost", String.format("%.2f", cost)));
        }

        // Removing the cave after filling means the same id cannot be filled again until the next
        // scan.
        filler.fillCave(cave, fillMaterial, () -> {
            processingPlayers.remove(uuid);
            player.sendMessage(plugin.getConfigManager().formatMessage("fill-complete", "id", caveId));
            removeCave(uuid, caveId);
        }, null);
    }

    /**
     * スキャンして全洞窟を自動で埋める
     */
    public void autoFillCaves(Player player, int radius, Material fillMaterial) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(plugin.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        processingPlayers.add(uuid);
        player.sendMessage(plugin.getConfigManager().formatMessage("scan-start", "radius", radius));

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Cave> caves = scanner.scanCaves(player.getLocation(), radius, uuid);

            Bukkit.getScheduler().runTask(plugin, () -> {
                if (caves.isEmpty()) {
                    processingPlayers.remove(uuid);
                    player.sendMessage(plugin.getConfigManager().formatMessage("scan-no-caves"));
                    return;
                }

                // コストチェック
                int totalVolume = caves.stream().mapToInt(Cave::getVolume).sum();
                double totalCost = plugin.getConfigManager().calculateCost(totalVolume);

                if (plugin.getConfigManager().isCostEnabled() && plugin.getEmeraldBankManager().isAvailable()) {
                    if (!plugin.getEmeraldBankManager().hasBalance(player, totalCost)) {
                        processingPlayers.remove(uuid);
                        player.sendMessage(plugin.getConfigManager().formatMessage(
                                "error-insufficient-funds", "cost", String.format("%.2f", totalCost)));
                        return;
                    }
                    plugin.getEmeraldBankManager().withdraw(player, totalCost);
                }

                player.sendMessage(plugin.getConfigManager().formatMessage(
                        "auto-start", "count", caves.size()));

                if (totalCost > 0) {
                    player.sendMessage(plugin.getConfigManager().formatMessage(
                            "fill-cost", "cost", String.format("%.2f", totalCost)));
                }

                // Caves are filled one after another. The guard is cleared only after the last
                // cave is done.
                filler.fillCaves(caves, fillMaterial, () -> {
                    processingPlayers.remove(uuid);
                    player.sendMessage(plugin.getConfigManager().formatMessage("auto-complete"));
                });
            });
        });
    }

    /**
     * プレイヤーの洞窟リストを取得
     */
    public List<Cave> getCaves(UUID playerUUID) {
        // A missing player gets a fresh empty list that is not stored, so changes to it are lost.
        return playerCaves.getOrDefault(playerUUID, new ArrayList<>());
    }

    /**
     * 特定IDの洞窟を取得
     */
    public Cave getCave(UUID playerUUID, int caveId) {
        List<Cave> caves = getCaves(playerUUID);
        return caves.stream()
                .filter(c -> c.getId() == caveId)
                .findFirst()
                .orElse(null);
    }

    /**
     * 洞窟を削除
     */
    private void removeCave(UUID playerUUID, int caveId) {
        List<Cave> caves = getCaves(playerUUID);
        // Changes the list stored in playerCaves in place; for a player with no stored list it
        // changes nothing.
        caves.removeIf(c -> c.getId() == caveId);
    }

    /**
     * プレイヤーの洞窟リストをクリア
     */
    public void clearCaves(UUID playerUUID) {
        playerCaves.remove(playerUUID);
    }

    /**
     * プレイヤーが処理中かチェック
     */
    public boolean isProcessing(UUID playerUUID) {
        return processingPlayers.contains(playerUUID);
    }

    /**
     * 全てのタスクをキャンセル
     */
    public void cancelAllTasks() {
        for (BukkitTask task : activeTasks.values()) {
            if (task != null) {
                task.cancel();
            }
        }
        activeTasks.clear();
        // Clearing the guard lets every player start a new operation right away.
        processingPlayers.clear();
    }

    /**
     * プレイヤーの位置を中心にチャンク単位で水・溶岩・空気を指定ブロックに置換
     * @param player プレイヤー
     * @param radius チャンク半径
     * @param fillMaterial 置換先の材料
     */
    public void fillChunks(Player player, int radius, Material fillMaterial) {
        UUID uuid = player.getUniqueId();

        if (processingPlayers.contains(uuid)) {
            player.sendMessage(plugin.getConfigManager().formatMessage("error-already-processing"));
            return;
        }

        processingPlayers.add(uuid);
        // The center chunk is the one containing the player's current location.
        Chunk playerChunk = player.getLocation().getChunk();

        // コストチェック
        int blockCount = chunkFiller.countBlocksToFill(playerChunk, radius, player.getLocation());
        if (blockCount == 0) {
            processingPlayers.remove(uuid);
            // This message is built inline instead of coming from the messages config.
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§e変換対象のブロックがありません");
            return;
        }

        double cost = plugin.getConfigManager().calculateCost(blockCount);
        if (plugin.getConfigManager().isCostEnabled() && plugin.getEmeraldBankManager().isAvailable()) {
            if (!plugin.getEmeraldBankManager().hasBalance(player, cost)) {
                processingPlayers.remove(uuid);
                player.sendMessage(plugin.getConfigManager().formatMessage(
                    "error-insufficient-funds", "cost", String.format("%.2f", cost)));
                return;
            }
            plugin.getEmeraldBankManager().withdraw(player, cost);
        }

        if (cost > 0) {
            player.sendMessage(plugin.getConfigManager().formatMessage(
                "fill-cost", "cost", String.format("%.2f", cost)));
        }

        // チャンク単位で置換
        chunkFiller.fillChunks(player, playerChunk, radius, fillMaterial, () -> {
            // ChunkFiller sends its own completion message, so this callback only clears the
            // guard.
            processingPlayers.remove(uuid);
        });
    }

    /**
     * ChunkFillerを取得
     */
    public ChunkFiller getChunkFiller() {
        return chunkFiller;
    }
}
