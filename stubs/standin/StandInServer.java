// Stand-in for a Bukkit server, and the start: it loads the built plug-in jar by its plugin.yml,
// enables it, and takes the lines typed on standard input as one player's chat. /caveerase goes to
// the plug-in; /fill and /tp shape the world and move the player, as a server's own commands do.
// Each line's work is ticked to its end before the next line is read.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer {
    public final World world = new World(64);
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();

    public StandInServer() {
        Bukkit.setServer(scheduler, pluginManager);
    }

    /** Runs one typed line as the player's chat, then ticks until the work it started has finished. */
    public void chat(Player player, String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        // A line that is not a command is dropped here, where a server would broadcast it as chat.
        if (words[0].startsWith("/")) {
            String label = words[0].substring(1);
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (label.equals("fill") || label.equals("tp")) {
                runWorldCommand(player, label, args);
            } else if (!pluginManager.dispatch(player, label, args)) {
                player.sendMessage("Unknown command: /" + label);
            }
        }
        scheduler.runUntilIdle();
    }

    private void runWorldCommand(Player player, String label, String[] args) {
        try {
            // Only whole numbers parse here, while the vanilla commands also take ~ relative and
            // decimal coordinates.
            int[] at = Arrays.stream(args).limit(label.equals("fill") ? 6 : 3).mapToInt(Integer::parseInt).toArray();
            if (label.equals("tp")) {
                player.teleport(new Location(world, at[0] + 0.5, at[1], at[2] + 0.5));
                player.sendMessage("Teleported to " + at[0] + " " + at[1] + " " + at[2]);
                return;
            }
            Material material = Objects.requireNonNull(Material.matchMaterial(args[6]));
            int count = 0;
            // Unlike the vanilla /fill, this sets no cap on the number of blocks.
            for (int x = Math.min(at[0], at[3]); x <= Math.max(at[0], at[3]); x++) {
                for (int y = Math.min(at[1], at[4]); y <= Math.max(at[1], at[4]); y++) {
                    for (int z = Math.min(at[2], at[5]); z <= Math.max(at[2], at[5]); z++) {
                        world.setTypeAt(x, y, z, material);
                        count++;
                    }
                }
            }
            player.sendMessage("Filled " + count + " blocks with " + material.name().toLowerCase());
        } catch (RuntimeException e) {
            player.sendMessage("Usage: /fill x1 y1 z1 x2 y2 z2 <material> or /tp x y z");
        }
    }

    /** Arguments: the plug-in jar and the plugins folder that holds its data folder. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        JavaPlugin plugin = server.pluginManager.loadPlugin(new File(args[0]), new File(args[1]));
        server.pluginManager.enablePlugin(plugin);
        // The one player holds every permission the plug-in declares, as an operator does.
        Set<String> permissions = ((ConfigurationSection) plugin.getDescription().get("permissions")).getKeys(false);
        Player player = new Player(new Location(server.world, 0.5, 64, 0.5), permissions,
            message -> System.out.println(message.replaceAll("§.", "")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.chat(player, line);
        }
        server.pluginManager.disablePlugins();
        server.scheduler.shutdown();
    }
}
