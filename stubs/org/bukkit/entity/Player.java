// Stand-in for the Bukkit API (no registry serves it): a player with a place in the world, the
// permissions granted to them, and a sink for the messages they are sent.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final Set<String> permissions;
    private final Consumer<String> messages;
    private volatile Location location;

    public Player(Location location, Set<String> permissions, Consumer<String> messages) {
        this.location = location.clone();
        this.permissions = permissions;
        this.messages = messages;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location destination) {
        location = destination.clone();
    }

    /**
     * Only the listed names count; Bukkit also honours permission defaults.
     */
    public boolean hasPermission(String name) {
        return permissions.contains(name);
    }

    @Override
    public void sendMessage(String message) {
        messages.accept(message);
    }
}
