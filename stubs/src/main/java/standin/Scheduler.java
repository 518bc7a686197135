// Stand-in for the Paper server: the scheduler, counting server ticks.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks advance only when the server's tick is called, one tick per call, not on a clock of their
 * own, and nothing here runs asynchronously.
 */
public final class Scheduler implements BukkitScheduler {

    private static final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        long due;
        boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long due, long period) {
            this.id = id; this.owner = owner; this.body = body; this.due = due; this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** Runs every task due now; tasks scheduled while running wait for a later tick. */
    void tick() {
        currentTick++;
        for (Task t : List.copyOf(tasks)) {
            if (t.cancelled || t.due > currentTick) continue;
            if (t.period > 0) t.due += t.period; else t.cancelled = true;
            try {
                t.body.run();
            } catch (RuntimeException e) {
                t.owner.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    private BukkitTask add(Plugin plugin, Runnable body, long delay, long period) {
        Task t = new Task(nextId++, plugin, body, currentTick + Math.max(1, delay), period <= 0 ? 0 : period);
        tasks.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, 1, 0); }

    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    @Override public void cancelTasks(Plugin plugin) { tasks.forEach(t -> { if (t.owner == plugin) t.cancel(); }); }
}
