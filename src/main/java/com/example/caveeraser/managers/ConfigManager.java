/*
 * Gives typed access to the plugin config. Each getter reads its path with a default on every
 * call, so values loaded by reload() take effect on the next call. Cost is built from a per-block
 * price and the best matching volume-discount tier. Messages get & turned into § color codes,
 * {name} placeholders filled and the prefix added in front.
 */
package com.example.caveeraser.managers;

import com.example.caveeraser.CaveEraser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * 設定ファイルを管理するクラス
 */
public class ConfigManager {

    private final CaveEraser plugin;
    private FileConfiguration config;

    public ConfigManager(CaveEraser plugin) {
        this.plugin = plugin;
        // Holds the config object from construction; reload() must replace this reference to see
        // new values.
        this.config = plugin.getConfig();
    }

    /**
     * 設定をリロード
     */
    public void reload() {
        plugin.reloadConfig();
        // Re-fetched because Bukkit's reloadConfig builds a new configuration object, and the old
        // reference would keep stale values.
        this.config = plugin.getConfig();
    }

    // 設定値のゲッター
    public int getMaxScanRadius() {
        return config.getInt("settings.max-scan-radius", 100);
    }

    public int getDefaultScanRadius() {
        return config.getInt("settings.default-scan-radius", 50);
    }

    public Material getDefaultFillMaterial() {
        String materialName = config.getString("settings.default-fill-material", "STONE");
        // matchMaterial returns null for an unknown name, so callers can receive null here.
        return Material.matchMaterial(materialName);
    }

    public boolean isAsyncProcessing() {
        return config.getBoolean("settings.async-processing", true);
    }

    public int getBlocksPerTick() {
        return config.getInt("settings.blocks-per-tick", 1000);
    }

    public int getMinCaveVolume() {
        return config.getInt("settings.min-cave-volume", 10);
    }

    public int getMaxCaveVolume() {
        return config.getInt("settings.max-cave-volume", 100000);
    }

    public int getMaxCavesPerPlayer() {
        return config.getInt("settings.max-caves-per-player", 50);
    }

    public int getMaxDistanceFromWater() {
        return config.getInt("detection.max-distance-from-water", 10);
    }

    public int getScanMinY() {
        return config.getInt("detection.scan-min-y", -64);
    }

    public int getScanMaxY() {
        return config.getInt("detection.scan-max-y", 100);
    }

    public boolean isRequireWaterConnection() {
        return config.getBoolean("detection.require-water-connection", true);
    }

    public int getMinWaterBlocks() {
        return config.getInt("detection.min-water-blocks", 5);
    }

    // チャンク一括置換関連の設定
    public int getChunkFillMaxRadius() {
        return config.getInt("chunk-fill.max-radius", 5);
    }

    public int getChunkFillDefaultRadius() {
        return config.getInt("chunk-fill.default-radius", 0);
    }

    public int getChunkFillMinY() {
        return config.getInt("chunk-fill.min-y", -64);
    }

    public int getChunkFillMaxY() {
        return config.getInt("chunk-fill.max-y", 320);
    }

    public int getPlayerProtectionRadius() {
        return config.getInt("chunk-fill.player-protection-radius", 3);
    }

    public Set<Material> getProtectedBlocks() {
        Set<Material> materials = new HashSet<>();
        // A missing list gives an empty set, and names that match no material are dropped.
        List<String> materialNames = config.getStringList("chunk-fill.protected-blocks");
        for (String name : materialNames) {
            Material material = Material.matchMaterial(name);
            if (material != null) {
                materials.add(material);
            }
        }
        return materials;
    }

    // コスト設定
    public boolean isCostEnabled() {
        return config.getBoolean("cost.enabled", true);
    }

    public double getCostPerBlock() {
        return config.getDouble("cost.per-block", 0.1);
    }

    /**
     * Keys under cost.volume-discount are minimum volumes and their values are fractions. Example:
     * with {1000: 0.1, 5000: 0.2}, a volume of 6000 gets 0.2 and 500 gets 0. A key that is not an
     * integer makes parseInt throw.
     */
    public double getVolumeDiscount(int volume) {
        double discount = 0.0;
        if (!config.isConfigurationSection("cost.volume-discount")) {
            return discount;
        }
        for (String key : config.getConfigurationSection("cost.volume-discount").getKeys(false)) {
            int threshold = Integer.parseInt(key);
            if (volume >= threshold) {
                // Taking the max means the result does not depend on key order.
                discount = Math.max(discount, config.getDouble("cost.volume-discount." + key, 0.0));
            }
        }
        return discount;
    }

    /**
     * 指定ブロック数のコストを計算
     */
    public double calculateCost(int blocks) {
        if (!isCostEnabled()) {
            return 0.0;
        }

        // Example: 1200 blocks at 0.1 each is 120; with a 0.1 discount the result is 108.
        double baseCost = blocks * getCostPerBlock();
        double discount = getVolumeDiscount(blocks);
        return baseCost * (1.0 - discount);
    }

    // 許可されたマテリアルリスト
    public List<Material> getAllowedFillMaterials() {
        List<Material> materials = new ArrayList<>();
        List<String> materialNames = config.getStringList("materials.allowed-fills");
        for (String name : materialNames) {
            Material material = Material.matchMaterial(name);
            if (material != null) {
                materials.add(material);
            }
        }
        return materials;
    }

    public boolean isAllowedFillMaterial(Material material) {
        // Rebuilds the material list from config on each call.
        return getAllowedFillMaterials().contains(material);
    }

    // メッセージを取得
    public String getMessage(String key) {
        // A missing key gives an empty string, so formatMessage then returns only the prefix.
        return config.getString("messages." + key, "");
    }

    public String getPrefix() {
        String prefix = getMessage("prefix");
        // Turns every & into §, the Minecraft formatting code character.
        return prefix.replace("&", "§");
    }

    /**
     * プレースホルダーを置換したメッセージを取得
     */
    public String formatMessage(String key, Object... replacements) {
        String message = getMessage(key).replace("&", "§");
        // Arguments are name/value pairs; an odd trailing argument is ignored. Example:
        // ("fill-complete", "id", 3) turns "{id}" into "3".
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                String placeholder = "{" + replacements[i] + "}";
                String value = String.valueOf(replacements[i + 1]);
                // Values are inserted after the & conversion, so any & inside a value stays as
                // written.
                message = message.replace(placeholder, value);
            }
        }
        return getPrefix() + message;
    }
}
