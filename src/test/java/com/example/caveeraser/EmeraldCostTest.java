package com.example.caveeraser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import emeraldbank.EmeraldBank;

class EmeraldCostTest extends StandInTest {
    private EmeraldBank bank;

    /** A bank whose method names detection does not recognise. */
    public static class LedgerBank extends EmeraldBank {
        public double balanceOf(Player player) {
            return getBalance(player);
        }

        public boolean take(Player player, double amount) {
            return withdraw(player, amount);
        }
    }

    /** Enables the bank before CaveEraser, as plugin.yml's softdepend orders it, and scans one pond. */
    private void start(EmeraldBank emeraldBank, double emeralds) throws Exception {
        bank = emeraldBank;
        server.pluginManager.registerPlugin("EmeraldBank", bank, new File(pluginsFolder, "EmeraldBank"),
            new FileConfiguration(Map.of()));
        server.pluginManager.enablePlugin(bank);
        enable();
        bank.deposit(player, emeralds);
        pond(0, 0);
        chat("/caveerase scan 5");
    }

    @Test
    void fillWithdrawsExactlyTheCost() throws Exception {
        start(new EmeraldBank(), 5);
        chat("/caveerase fill 1 dirt");
        // 5 − 2.70 = 2.30.
        assertEquals(2.3, bank.getBalance(player), 1e-9);
        assertEquals(Material.DIRT, server.world.getTypeAt(1, 59, 1));
    }

    @Test
    void fillWithTooFewEmeraldsIsRefusedAndTakesNothing() throws Exception {
        start(new EmeraldBank(), 2.5);
        chat("/caveerase fill 1 dirt");
        assertEquals("[CaveEraser] エメラルドが足りません (必要: 2.70)", last());
        assertEquals(2.5, bank.getBalance(player), 1e-9);
        assertEquals(Material.AIR, server.world.getTypeAt(1, 59, 1));
        // The cave stays listed, so it can still be filled once the player has enough.
        assertEquals(1, plugin.getCaveManager().getCaves(player.getUniqueId()).size());
    }

    @Test
    void autoAndChunkfillChargeTheirTotals() throws Exception {
        start(new EmeraldBank(), 10);
        chat("/caveerase auto 5");
        // auto charges the one cave's 2.70, leaving 7.30.
        assertEquals(7.3, bank.getBalance(player), 1e-9);
        chat("/tp 10 64 10");
        chat("/caveerase chunkfill");
        // The pocket is already stone, so chunkfill replaces only the 27 water blocks above it,
        // for another 2.70.
        assertEquals(4.6, bank.getBalance(player), 1e-9);
        assertEquals(Material.STONE, server.world.getTypeAt(1, 62, 1));
    }

    @Test
    void theLargestVolumeDiscountReachedApplies() throws Exception {
        start(new EmeraldBank(), 5);
        configure("volume-discount: {}", "volume-discount: {10: 0.2, 20: 0.5, 100: 0.9}");
        chat("/caveerase fill 1 dirt");
        // 27 blocks reach the 20 threshold but not 100, so the 0.5 factor applies: 5 − 1.35 =
        // 3.65.
        assertEquals(5 - 2.7 * 0.5, bank.getBalance(player), 1e-9);
    }

    @Test
    void aDisabledBankChargesNothingAndTheFillGoesAhead() throws Exception {
        start(new EmeraldBank(), 0);
        bank.setEnabled(false);
        chat("/caveerase fill 1 dirt");
        // The balance is 0, yet the fill still happens because the bank is disabled.
        assertEquals(Material.DIRT, server.world.getTypeAt(1, 59, 1));
    }

    @Test
    void configureManuallyHooksABankThatDetectionMisses() throws Exception {
        start(new LedgerBank(), 5);
        assertFalse(plugin.getEmeraldBankManager().isAvailable());
        plugin.getEmeraldBankManager().configureManually("balanceOf", "take");
        // isAvailable goes from false to true once the balance and withdraw methods are named
        // explicitly.
        assertTrue(plugin.getEmeraldBankManager().isAvailable());
        chat("/caveerase fill 1 dirt");
        assertEquals(2.3, bank.getBalance(player), 1e-9);
    }
}
