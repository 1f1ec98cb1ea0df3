/*
 * Runs the cave jobs (scan, list, info, fill, auto and chunkfill) against the in-memory world,
 * where untouched blocks are stone below a ground level and air above it. Each test enables the
 * plug-in and carves one pond at (0, 0): a 3 x 3 x 3 air pocket at y 58 to 60 under water at y 61
 * to 63. A scan reports that pocket as one cave of 27 blocks. Because chat ticks until the
 * command's work has finished, each block check after a command sees the final result.
 */
package com.example.caveeraser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CaveJobsTest extends StandInTest {

    @BeforeEach
    void setUp() throws Exception {
        enable();
        pond(0, 0);
    }

    /**
     * Checks all 27 blocks of the pocket that pond(x, z) carves, with x and z as its lowest
     * corner.
     */
    private void assertPocket(int x, int z, Material expected) {
        for (int dx = 0; dx < 3; dx++) {
            for (int y = 58; y <= 60; y++) {
                for (int dz = 0; dz < 3; dz++) {
                    assertEquals(expected, server.world.getTypeAt(x + dx, y, z + dz));
                }
            }
        }
    }

    @Test
    void scanFindsOneCaveUnderAPond() throws Exception {
        chat("/caveerase scan 5");
        assertTrue(log().endsWith("[CaveEraser] 1 個の水中洞窟が見つかりました。/caveerase list で確認できます"), log());
        // 27 = 3 x 3 x 3, the air pocket alone; the water above it is not counted in the volume.
        assertEquals(27, plugin.getCaveManager().getCaves(player.getUniqueId()).get(0).getVolume());
    }

    @Test
    void scanRadiusKeepsTheDefaultWhenNotANumberAndIsClampedAboveTheMaximum() throws Exception {
        // Each replaced text must match the shipped config.yml exactly, or the assertion inside
        // configure fails.
        configure("max-scan-radius: 100", "max-scan-radius: 8");
        configure("default-scan-radius: 50", "default-scan-radius: 6");
        messages.clear();
        chat("/caveerase scan wide");
        chat("/caveerase scan 9");
        // "wide" is not a number, so the default of 6 is used. 9 is above the maximum of 8 and is
        // cut down to it. In both cases the warning comes before the scanning message.
        assertTrue(log().startsWith("Invalid radius. Using default: 6\n[CaveEraser] 半径 6 ブロックをスキャン中..."), log());
        assertTrue(log().contains("Maximum scan radius is 8 blocks.\n[CaveEraser] 半径 8 ブロックをスキャン中..."), log());
    }

    @Test
    void listAndInfoShowTheCaveAndInfoReportsBadIds() throws Exception {
        chat("/caveerase list");
        assertEquals("[CaveEraser] No caves found. Use /caveerase scan to scan for caves.", last());
        chat("/caveerase scan 5");
        messages.clear();
        chat("/caveerase list");
        chat("/caveerase info 1");
        chat("/caveerase info");
        chat("/caveerase info one");
        chat("/caveerase info 2");
        // The centre (1, 59, 1) is the middle of the pocket spanning 0 to 2 and y 58 to 60. 2.70
        // for 27 blocks works out to 0.1 emerald per block at these settings. info with no id
        // prints the usage, a non-numeric id prints "Invalid cave ID.", and an unknown id prints
        // the not-found message.
        assertEquals(String.join("\n",
            "========== Water Caves ==========",
            "#1 - 27 blocks at (1, 59, 1) - 2.70 emeralds",
            "=================================",
            "========== Cave Info ==========",
            "洞窟 #1\n中心座標: X=1, Y=59, Z=1\n体積: 27 ブロック\n深さ: 3 ブロック",
            "推定コスト: 2.70 エメラルド",
            "================================",
            "Usage: /caveerase info <id>",
            "Invalid cave ID.",
            "[CaveEraser] 洞窟 #2 は見つかりません"), log());
    }

    @Test
    void fillTurnsExactlyTheCaveIntoTheMaterialAndDropsIt() throws Exception {
        chat("/caveerase scan 5");
        chat("/caveerase fill 1 dirt");
        assertPocket(0, 0, Material.DIRT);
        // The blocks next to the pocket keep their type: the water above, and the stone beside and
        // below.
        assertEquals(Material.WATER, server.world.getTypeAt(1, 61, 1));
        assertEquals(Material.STONE, server.world.getTypeAt(3, 59, 1));
        assertEquals(Material.STONE, server.world.getTypeAt(1, 57, 1));
        assertTrue(log().endsWith("[CaveEraser] 洞窟 #1 を埋め立て中... (27 ブロック)\n"
            + "[CaveEraser] コスト: 2.70 エメラルド\n[CaveEraser] 洞窟 #1 の埋め立てが完了しました"), log());
        // A filled cave is removed from the player's list.
        assertTrue(plugin.getCaveManager().getCaves(player.getUniqueId()).isEmpty());
    }

    @Test
    void fillRefusesAMaterialOutsideTheListAndAnUnknownCave() throws Exception {
        chat("/caveerase scan 5");
        messages.clear();
        // lava is a known material that is not in the allowed list. bedrock is not a Material here
        // at all. Both give the same refusal, while fill 2 without a material fails on the cave id
        // instead.
        chat("/caveerase fill 1 lava");
        chat("/caveerase fill 1 bedrock");
        chat("/caveerase fill 2");
        assertEquals("[CaveEraser] その素材は使用できません\n[CaveEraser] その素材は使用できません\n"
            + "[CaveEraser] 洞窟 #2 は見つかりません", log());
        assertPocket(0, 0, Material.AIR);
    }

    @Test
    void autoScansAndFillsEveryCaveWithTheDefaultMaterial() throws Exception {
        // The second pond starts at x 6, leaving stone at x 3 to 5, so it forms a separate second
        // cave.
        pond(6, 0);
        chat("/caveerase auto 8");
        // No material is named, so both caves get the default, stone.
        assertPocket(0, 0, Material.STONE);
        assertPocket(6, 0, Material.STONE);
        assertTrue(log().contains("[CaveEraser] 2 個の洞窟を自動で埋め立て中..."), log());
        assertEquals("[CaveEraser] 自動埋め立てが完了しました", last());
    }

    @Test
    void chunkfillReplacesBelowTheFeetLeavingProtectedBlocks() throws Exception {
        // Making LAVA protected lets the lava placed next survive the chunkfill.
        configure("protected-blocks: []", "protected-blocks: [LAVA]");
        chat("/fill 15 40 15 15 40 15 lava");
        chat("/fill 16 50 0 16 50 0 water");
        chat("/tp 10 64 10");
        messages.clear();
        // Chunk 0, 0 spans x and z 0 to 15, so (16, 50, 0) lies in the next chunk and keeps its
        // water. 54 is the 27 air blocks plus the 27 water blocks of the pond.
        chat("/caveerase chunkfill 0 gravel");
        assertPocket(0, 0, Material.GRAVEL);
        assertEquals(Material.GRAVEL, server.world.getTypeAt(2, 63, 2));
        assertEquals(Material.LAVA, server.world.getTypeAt(15, 40, 15));
        assertEquals(Material.WATER, server.world.getTypeAt(16, 50, 0));
        // y 64 is at the player's feet and is not replaced.
        assertEquals(Material.AIR, server.world.getTypeAt(1, 64, 1));
        assertTrue(log().startsWith("[CaveEraser] 54 ブロックを gravel で置換します"), log());
        assertEquals("[CaveEraser] 置換が完了しました (54 ブロック)", last());
        // Below the feet only stone, gravel and protected lava remain, so a second run with no
        // arguments finds nothing to replace.
        chat("/caveerase chunkfill");
        assertEquals("[CaveEraser] 変換対象のブロックがありません", last());
    }

    @Test
    void aSecondCommandWhileOneRunsIsRefused() throws Exception {
        // The command is dispatched directly instead of through chat, so the scan is still running
        // when auto is typed. auto is refused and the pocket stays air.
        server.pluginManager.dispatch(player, "caveerase", new String[] {"scan", "5"});
        chat("/caveerase auto 5");
        assertTrue(log().contains("[CaveEraser] 処理中です。完了するまでお待ちください"), log());
        assertPocket(0, 0, Material.AIR);
    }
}
