// Stand-in for the Bukkit server (stubs/), not part of the plugins: the tasks, counted in ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final int id;
		final Plugin plugin;
		final Runnable run;
		final long period;
		long next;

		Task(int id, Plugin plugin, Runnable run, long next, long period) {
			this.id = id;
			this.plugin = plugin;
			this.run = run;
			this.next = next;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId;
	private long tick;

	/** A task scheduled with delay d runs on the d-th tick from now, or the next one for 0. */
	private int add(Plugin plugin, Runnable run, long delay, long period) {
		Task t = new Task(++lastId, plugin, run, tick + Math.max(0, delay), period);
		tasks.put(t.id, t);
		return t.id;
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable run, long delay, long period) {
		return add(plugin, run, delay, Math.max(1, period));
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable run, long delay) {
		return add(plugin, run, delay, 0);
	}

	public int runTaskLater(Plugin plugin, Runnable run, long delay) {
		return add(plugin, run, delay, 0);
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.values().removeIf(t -> t.plugin == plugin);
	}

	/** One server tick: the due tasks run in order of due tick, then of scheduling. */
	public void tick() {
		tick++;
		List<Task> due = new ArrayList<>();
		for (Task t : tasks.values()) {
			if (t.next <= tick) {
				due.add(t);
			}
		}
		due.sort((a, b) -> a.next != b.next ? Long.compare(a.next, b.next) : Integer.compare(a.id, b.id));
		for (Task t : due) {
			if (tasks.get(t.id) != t) {
				continue; // cancelled by a task that ran before it
			}
			if (t.period > 0) {
				t.next = tick + t.period;
			} else {
				tasks.remove(t.id);
			}
			try {
				t.run.run();
			} catch (Throwable e) {
				Bukkit.getLogger().log(Level.SEVERE, "Task #" + t.id + " generated an exception", e);
			}
		}
	}
}
