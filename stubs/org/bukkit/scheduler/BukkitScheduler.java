// Stand-in for the Paper API's BukkitScheduler: tasks run as the stand-in server's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** Runs the task on the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(new Task(task, currentTick + 1, 0));
    }

    /** Runs the task after the delay (at least the next tick), then every period. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    /** Lets that many ticks pass, running each task when it falls due. */
    public void tick(long ticks) {
        // Bukkit has no such method; here tasks run only when this is called.
        long end = currentTick + ticks;
        while (currentTick < end) {
            currentTick = Math.min(end, tasks.stream().mapToLong(task -> task.due).min().orElse(end));
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due <= currentTick) {
                    if (task.period == 0) {
                        tasks.remove(task);
                    } else {
                        task.due += task.period;
                    }
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        server.report("running a task", e);
                    }
                }
            }
        }
    }

    private static class Task {
        private final Runnable runnable;
        private long due;
        private final long period;

        Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }
}
