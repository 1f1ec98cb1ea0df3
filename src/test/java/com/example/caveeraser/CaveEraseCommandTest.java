package com.example.caveeraser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CaveEraseCommandTest extends StandInTest {

    @BeforeEach
    void setUp() throws Exception {
        enable();
    }

    @Test
    void helpOnNoSubcommandAndOnAnUnknownOne() throws Exception {
        chat("/caveerase");
        chat("/caveerase bogus");
        // The count covers both help listings together. Index 16 is compared with its colour codes
        // stripped, so only the visible text of that line is fixed here.
        assertEquals(18, messages.size());
        assertEquals(2, messages.stream().filter(m -> m.contains("CaveEraser Help")).count());
        assertEquals("/caveerase reload - 設定をリロード", messages.get(16).replaceAll("§.", ""));
    }

    @Test
    void consoleIsRefused() {
        List<String> console = new ArrayList<>();
        // The list's add method is passed as the sender, which makes a CommandSender that is not a
        // Player. Its single reply is compared with its colour codes kept, unlike the text from
        // log() and last().
        server.pluginManager.dispatch(console::add, "caveerase", new String[] {"list"});
        assertEquals(List.of("§cThis command can only be used by players."), console);
    }

    @Test
    void reloadPicksUpAChangedMessage() throws Exception {
        // configure rewrites that line in the copied config.yml and then sends /caveerase reload,
        // so the confirmation is already printed in the new English text.
        configure("reload: \"&a設定をリロードしました\"", "reload: \"&aConfig reloaded\"");
        assertEquals("[CaveEraser] Config reloaded", last());
    }

    @Test
    void tabCompletesSubcommandsAndAllowedMaterials() {
        PluginCommand command = plugin.getCommand("caveerase");
        // Prefix matching ignores case, so "S" still completes to scan.
        assertEquals(List.of("scan"), command.tabComplete(player, "caveerase", new String[] {"S"}));
        assertEquals(List.of("fill"), command.tabComplete(player, "caveerase", new String[] {"f"}));
        // The third argument of fill or chunkfill completes to the allowed materials in lower case
        // and config order, filtered by the typed prefix.
        assertEquals(List.of("stone", "cobblestone", "dirt", "gravel", "sand"),
            command.tabComplete(player, "caveerase", new String[] {"fill", "1", ""}));
        assertEquals(List.of("sand"), command.tabComplete(player, "caveerase", new String[] {"chunkfill", "1", "sa"}));
    }

    @Test
    void playerWithoutThePermissionIsRefused() throws Exception {
        // permissions is the same set the player was built with, so removing a node takes effect
        // at once.
        permissions.remove("caveeraser.reload");
        chat("/caveerase reload");
        assertEquals("You don't have permission to use this command.", last());
    }
}
