// Stand-in for the Bukkit API (no registry serves it): a task the scheduler holds.
package org.bukkit.scheduler;

/**
 * Bukkit's BukkitTask also offers getTaskId and isCancelled.
 */
public interface BukkitTask {
    void cancel();
}
