// Bukkit API stand-in (see README), not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Also keeps the stand-in server's schedule: tick() runs the due tasks on the calling thread. */
public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private static final List<BukkitRunnable> scheduled = new ArrayList<>();
    private static final List<Thread> async = new ArrayList<>();
    private static long now;
    private long next;
    private long period;
    private boolean cancelled;

    public void cancel() { cancelled = true; }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        // Bukkit throws IllegalStateException if the task is already scheduled; here it is added
        // again.
        next = now + delay;
        this.period = period;
        scheduled.add(this);
        return this;
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) { return runTaskTimer(plugin, delay, 0); }

    public BukkitTask runTaskAsynchronously(Plugin plugin) {
        Thread thread = new Thread(this);
        async.add(thread);
        thread.start();
        return this;
    }

    /** One server tick: each due task runs; one that throws is reported. */
    public static void tick() {
        now++;
        for (BukkitRunnable task : new ArrayList<>(scheduled)) {
            if (task.cancelled || task.next > now) continue;
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period > 0) task.next = now + task.period;
            else task.cancelled = true;
        }
        scheduled.removeIf(task -> task.cancelled);
    }

    /** Waits for the asynchronous tasks started so far. */
    public static void settle() throws InterruptedException {
        for (Thread thread : async) thread.join();
        async.clear();
    }

    /** The plug-in is disabled: its tasks end. */
    public static void cancelAll() { scheduled.clear(); }
}
