/*
 * Handles the /caveerase command for players, turning each subcommand into a permission check,
 * argument parsing with config-backed defaults and limits, and a call into CaveManager.
 * ConfigManager supplies radii, the default and allowed fill materials, cost calculation and
 * message templates, and CaveManager holds each player's scanned caves by UUID. List, info, fill
 * and tab completion read those caves back by id. Tab completion suggests subcommand names, the
 * player's cave ids and the allowed materials, depending on the argument position.
 */
package com.example.caveeraser.commands;

import com.example.caveeraser.CaveEraser;
import com.example.caveeraser.models.Cave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CaveEraseCommand implements CommandExecutor, TabCompleter {
    private final CaveEraser plugin;

    public CaveEraseCommand(CaveEraser plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players are refused with a message and true, so Bukkit does not also print the
        // command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lowercasing lets "SCAN" and "Scan" reach the same handler; unknown names fall to the
        // default branch and show help.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "scan":
                return handleScan(player, args);
            case "fill":
                return handleFill(player, args);
            case "auto":
                return handleAuto(player, args);
            case "chunkfill":
                return handleChunkFill(player, args);
            case "list":
                return handleList(player);
            case "info":
                return handleInfo(player, args);
            case "reload":
                return handleReload(player);
            default:
                sendHelp(player);
                return true;
        }
    }

    /**
     * The radius defaults to the config value and only its upper bound is enforced: with a max of
     * 64, "scan 100" warns and uses 64, while 0 or a negative number passes through unchanged.
     */
    private boolean handleScan(Player player, String[] args) {
        if (!player.hasPermission("caveeraser.scan")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        int radius = plugin.getConfigManager().getDefaultScanRadius();
        if (args.length > 1) {
            try {
                radius = Integer.parseInt(args[1]);
                int maxRadius = plugin.getConfigManager().getMaxScanRadius();
                if (radius > maxRadius) {
                    player.sendMessage("§cMaximum scan radius is " + maxRadius + " blocks.");
                    radius = maxRadius;
                }
            } catch (NumberFormatException e) {
                // The failed parse never assigned radius, so the default it still holds is what
                // this message shows and what the scan uses.
                player.sendMessage("§cInvalid radius. Using default: " + radius);
            }
        }

        player.sendMessage(plugin.getConfigManager().formatMessage("scan-start", "radius", radius));

        // 設定情報を表示
        int minVolume = plugin.getConfigManager().getMinCaveVolume();
        int maxVolume = plugin.getConfigManager().getMaxCaveVolume();
        int minY = plugin.getConfigManager().getScanMinY();
        int maxY = plugin.getConfigManager().getScanMaxY();
        int minWater = plugin.getConfigManager().getMinWaterBlocks();

        // The volume, height and water limits are sent before the scan starts, so the player sees
        // which caves the scan can report.
        player.sendMessage(plugin.getConfigManager().formatMessage("scan-restrictions",
            "min_volume", minVolume,
            "max_volume", maxVolume,
            "min_y", minY,
            "max_y", maxY,
            "min_water", minWater));

        plugin.getCaveManager().scanCaves(player, radius, null);

        return true;
    }

    /**
     * Fill needs a numeric cave id; the material is optional and falls back to the configured
     * default.
     */
    private boolean handleFill(Player player, String[] args) {
        if (!player.hasPermission("caveeraser.fill")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§cUsage: /caveerase fill <id> [material]");
            return true;
        }

        int caveId;
        try {
            caveId = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid cave ID.");
            return true;
        }

        Material material = plugin.getConfigManager().getDefaultFillMaterial();
        if (args.length > 2) {
            // A name must pass two checks: matchMaterial must recognise it, and it must be in the
            // allowed fill list. Both failures send the same message, so "fill 3 stone" works only
            // if STONE is allowed.
            Material inputMaterial = Material.matchMaterial(args[2].toUpperCase());
            if (inputMaterial == null) {
                player.sendMessage(plugin.getConfigManager().formatMessage("error-invalid-material"));
                return true;
            }
            if (!plugin.getConfigManager().isAllowedFillMaterial(inputMaterial)) {
                player.sendMessage(plugin.getConfigManager().formatMessage("error-invalid-material"));
                return true;
            }
            material = inputMaterial;
        }

        // The id is not checked against the player's cave list here; fillCave receives it exactly
        // as typed.
        plugin.getCaveManager().fillCave(player, caveId, material);
        return true;
    }

    /**
     * Combines scan's radius handling with fill's material checks: a bad radius only falls back to
     * the default, but a bad material stops the command before any work starts.
     */
    private boolean handleAuto(Player player, String[] args) {
        if (!player.hasPermission("caveeraser.auto")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        int radius = plugin.getConfigManager().getDefaultScanRadius();
        if (args.length > 1) {
            try {
                radius = Integer.parseInt(args[1]);
                int maxRadius = plugin.getConfigManager().getMaxScanRadius();
                if (radius > maxRadius) {
                    player.sendMessage("§cMaximum scan radius is " + maxRadius + " blocks.");
                    radius = maxRadius;
                }
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid radius. Using default: " + radius);
            }
        }

        Material material = plugin.getConfigManager().getDefaultFillMaterial();
        if (args.length > 2) {
            Material inputMaterial = Material.matchMaterial(args[2].toUpperCase());
            if (inputMaterial == null) {
                player.sendMessage(plugin.getConfigManager().formatMessage("error-invalid-material"));
                return true;
            }
            if (!plugin.getConfigManager().isAllowedFillMaterial(inputMaterial)) {
                player.sendMessage(plugin.getConfigManager().formatMessage("error-invalid-material"));
                return true;
            }
            material = inputMaterial;
        }

        plugin.getCaveManager().autoFillCaves(player, radius, material);
        return true;
    }

    /**
     * Needs only caveeraser.use. Caves come from the sender's UUID, so each player lists only
     * their own scan results.
     */
    private boolean handleList(Player player) {
        if (!player.hasPermission("caveeraser.use")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        List<Cave> caves = plugin.getCaveManager().getCaves(player.getUniqueId());
        if (caves.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§eNo caves found. Use §6/caveerase scan§e to scan for caves.");
            return true;
        }

        player.sendMessage("§6========== Water Caves ==========");
        for (Cave cave : caves) {
            // Cost is recalculated from volume on every listing and printed with two decimals, so
            // a cost of 12.5 shows as "12.50 emeralds".
            double cost = plugin.getConfigManager().calculateCost(cave.getVolume());
            player.sendMessage(String.format("§7#%d§r - §e%d blocks§r at §7(%d, %d, %d)§r - §a%.2f emeralds",
                cave.getId(), cave.getVolume(),
                cave.getCenter().getBlockX(), cave.getCenter().getBlockY(), cave.getCenter().getBlockZ(),
                cost));
        }
        player.sendMessage("§6=================================");

        return true;
    }

    /**
     * Looks up one of the sender's caves by id and prints its details plus the estimated cost.
     */
    private boolean handleInfo(Player player, String[] args) {
        if (!player.hasPermission("caveeraser.use")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§cUsage: /caveerase info <id>");
            return true;
        }

        int caveId;
        try {
            caveId = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid cave ID.");
            return true;
        }

        Cave cave = plugin.getCaveManager().getCave(player.getUniqueId(), caveId);
        // A null cave means the id is not among this player's caves, and the id is echoed back in
        // the error message.
        if (cave == null) {
            player.sendMessage(plugin.getConfigManager().formatMessage("error-no-cave", "id", caveId));
            return true;
        }

        // Uses the same calculateCost call as the list, so both views show the same price for a
        // cave.
        double cost = plugin.getConfigManager().calculateCost(cave.getVolume());

        player.sendMessage("§6========== Cave Info ==========");
        player.sendMessage(cave.getFormattedInfo());
        player.sendMessage(String.format("§7推定コスト:§r §a%.2f エメラルド", cost));
        player.sendMessage("§6================================");

        return true;
    }

    private boolean handleReload(Player player) {
        if (!player.hasPermission("caveeraser.reload")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        // The reload runs before the confirmation is formatted, so that message is built from the
        // config as it stands after the reload.
        plugin.getConfigManager().reload();
        player.sendMessage(plugin.getConfigManager().formatMessage("reload"));

        return true;
    }

    /**
     * The radius here is counted in chunks and has its own default and maximum config values,
     * separate from the block radius used by scan and auto.
     */
    private boolean handleChunkFill(Player player, String[] args) {
        if (!player.hasPermission("caveeraser.chunkfill")) {
            player.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        int radius = plugin.getConfigManager().getChunkFillDefaultRadius();
        if (args.length > 1) {
            try {
                radius = Integer.parseInt(args[1]);
                int maxRadius = plugin.getConfigManager().getChunkFillMaxRadius();
                if (radius > maxRadius) {
                    player.sendMessage("§cMaximum chunk radius is " + maxRadius + ".");
                    radius = maxRadius;
                }
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid radius. Using default: " + radius);
            }
        }

        Material material = plugin.getConfigManager().getDefaultFillMaterial();
        if (args.length > 2) {
            Material inputMaterial = Material.matchMaterial(args[2].toUpperCase());
            if (inputMaterial == null) {
                player.sendMessage(plugin.getConfigManager().formatMessage("error-invalid-material"));
                return true;
            }
            if (!plugin.getConfigManager().isAllowedFillMaterial(inputMaterial)) {
                player.sendMessage(plugin.getConfigManager().formatMessage("error-invalid-material"));
                return true;
            }
            material = inputMaterial;
        }

        // プレビュー計算（実行前の見積もり）
        int blockCount = plugin.getCaveManager().getChunkFiller().countBlocksToFill(
            player.getLocation().getChunk(), radius, player.getLocation());

        // The preview is counted around the player's current chunk and position. The material name
        // is lowercased for display, so COBBLESTONE shows as "cobblestone".
        player.sendMessage(plugin.getConfigManager().formatMessage("chunkfill-preview",
            "blocks", blockCount,
            "material", material.name().toLowerCase()));

        // Filling starts right after the preview message, with no confirmation step between the
        // estimate and the work.
        plugin.getCaveManager().fillChunks(player, radius, material);

        return true;
    }

    /**
     * Shown when no subcommand is given or the subcommand is unknown; it covers all seven
     * subcommands.
     */
    private void sendHelp(Player player) {
        player.sendMessage("§6========== CaveEraser Help ==========");
        player.sendMessage("§e/caveerase scan [radius]§r - 水中洞窟をスキャン");
        player.sendMessage("§e/caveerase fill <id> [material]§r - 洞窟を埋め立て");
        player.sendMessage("§e/caveerase auto [radius] [material]§r - 自動埋め立て");
        player.sendMessage("§e/caveerase chunkfill [radius] [material]§r - チャンク埋め立て");
        player.sendMessage("§e/caveerase list§r - 洞窟リストを表示");
        player.sendMessage("§e/caveerase info <id>§r - 洞窟の詳細情報");
        player.sendMessage("§e/caveerase reload§r - 設定をリロード");
        player.sendMessage("§6=====================================");
    }

    /**
     * Suggestions depend on argument position. Every path returns a list, and an empty one gives
     * no suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.addAll(Arrays.asList("scan", "fill", "auto", "chunkfill", "list", "info", "reload"));
            // Subcommands are matched by lowercase prefix, so "F" or "f" suggests only "fill".
            return completions.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("fill") || args[0].equalsIgnoreCase("info"))) {
            // Cave ids are suggested only for player senders; other senders fall through to the
            // empty list.
            if (sender instanceof Player player) {
                List<Cave> caves = plugin.getCaveManager().getCaves(player.getUniqueId());
                // Ids are matched as text prefixes, so typing "1" suggests 1, 10 and 12 if the
                // player has those caves.
                return caves.stream()
                        .map(c -> String.valueOf(c.getId()))
                        .filter(s -> s.startsWith(args[1]))
                        .collect(Collectors.toList());
            }
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("fill") || args[0].equalsIgnoreCase("auto")
                || args[0].equalsIgnoreCase("chunkfill"))) {
            // 素材の補完
            List<Material> materials = plugin.getConfigManager().getAllowedFillMaterials();
            // fill, auto and chunkfill all take the material as the third argument.
            return materials.stream()
                    .map(m -> m.name().toLowerCase())
                    .filter(s -> s.startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Reached for argument positions with no suggestions, and for non-player senders in the id
        // position.
        return completions;
    }
}
