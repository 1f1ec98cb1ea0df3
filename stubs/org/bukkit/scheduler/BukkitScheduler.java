// Stand-in for the Bukkit API (no registry serves it): runs asynchronous tasks on other threads and
// the rest on the main thread, one tick each time the server calls tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit declares BukkitScheduler as an interface; this is a concrete class.
 */
public class BukkitScheduler {
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool();
    private final List<Task> tasks = new ArrayList<>();
    private int asyncRunning;
    private long currentTick;

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            synchronized (BukkitScheduler.this) {
                tasks.remove(this);
            }
        }
    }

    /**
     * The plugin argument is ignored throughout; Bukkit rejects a null or disabled plugin.
     */
    public synchronized void runTaskAsynchronously(Plugin plugin, Runnable task) {
        asyncRunning++;
        asyncThreads.execute(() -> {
            try {
                task.run();
            } finally {
                synchronized (this) {
                    asyncRunning--;
                    notifyAll();
                }
            }
        });
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    /** A period of 0 or less runs the task once. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        notifyAll();
        return task;
    }

    /** Runs one tick on the calling thread, which stands for the main thread. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.stream().filter(task -> task.nextTick <= currentTick).forEach(due::add);
        }
        for (Task task : due) {
            synchronized (this) {
                if (!tasks.contains(task)) {
                    continue;
                }
            }
            task.runnable.run();
            synchronized (this) {
                if (task.period <= 0) {
                    tasks.remove(task);
                } else {
                    task.nextTick += task.period;
                }
            }
        }
    }

    /** Ticks until no task is left and no asynchronous task runs, waiting for those that do. */
    public void runUntilIdle() throws InterruptedException {
        while (true) {
            synchronized (this) {
                while (tasks.isEmpty() && asyncRunning > 0) {
                    wait();
                }
                if (tasks.isEmpty()) {
                    return;
                }
            }
            tick();
        }
    }

    public void shutdown() {
        asyncThreads.shutdown();
    }
}
