// Stand-in for the Bukkit API (no registry serves it): a command, handed to its executor.
package org.bukkit.command;

public abstract class Command {
}
