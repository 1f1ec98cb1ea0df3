package com.example.caveeraser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs CaveEraser on the stand-in server as the start does, loaded by its plugin.yml from the
 * build's classes, with one player who holds every permission it declares.
 */
abstract class StandInTest {
    @TempDir
    File pluginsFolder;
    final StandInServer server = new StandInServer();
    final List<String> messages = new ArrayList<>();
    Set<String> permissions;
    Player player;
    CaveEraser plugin;

    void enable() throws Exception {
        // Reads plugin.yml and the classes from target/classes relative to the working directory,
        // so the main code must be compiled first.
        plugin = (CaveEraser) server.pluginManager.loadPlugin(new File("target/classes"), pluginsFolder);
        server.pluginManager.enablePlugin(plugin);
        // A mutable copy, so that tests can take permissions away without touching the declared
        // keys.
        permissions = new HashSet<>(((ConfigurationSection) plugin.getDescription().get("permissions")).getKeys(false));
        // Stands on block (1, 64, 1), above the middle column of the pond at (0, 0).
        player = new Player(new Location(server.world, 1.5, 64, 1.5), permissions, messages::add);
    }

    @AfterEach
    void stop() {
        server.pluginManager.disablePlugins();
        server.scheduler.shutdown();
    }

    /** Types a line as the player and ticks until its work has finished. */
    void chat(String line) throws InterruptedException {
        server.chat(player, line);
    }

    /** Carves a 3 x 3 x 3 air pocket (y 58 to 60) under a pond 3 x 3 wide and 3 deep (y 61 to 63). */
    void pond(int x, int z) throws InterruptedException {
        chat("/fill " + x + " 58 " + z + " " + (x + 2) + " 60 " + (z + 2) + " air");
        chat("/fill " + x + " 61 " + z + " " + (x + 2) + " 63 " + (z + 2) + " water");
    }

    /** Edits config.yml in the data folder and reloads it through the command. */
    void configure(String from, String to) throws Exception {
        Path config = pluginsFolder.toPath().resolve("CaveEraser/config.yml");
        String text = Files.readString(config);
        // Fails at once when the default text is missing, rather than leaving the setting
        // unchanged.
        assertTrue(text.contains(from), from);
        Files.writeString(config, text.replace(from, to));
        chat("/caveerase reload");
    }

    /** What the player was sent, without colour codes. */
    String log() {
        // Drops each "§" together with the colour character that follows it.
        return String.join("\n", messages).replaceAll("§.", "");
    }

    String last() {
        return messages.get(messages.size() - 1).replaceAll("§.", "");
    }
}
