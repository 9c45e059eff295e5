// Stand-in for the Bukkit server (stubs/), not part of the plugins: the listeners' @EventHandler methods, and enabling and disabling the plugin.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}

	private final List<Handler> handlers = new ArrayList<>();

	/**
	 * Registers listeners even while the plugin is disabled, unlike Bukkit, which throws.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		Method[] methods = listener.getClass().getMethods();
		// Handlers run in order of method name, and EventHandler priority and ignoreCancelled are
		// not read, unlike Bukkit, which orders handlers by priority and can skip cancelled
		// events.
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for (Method m : methods) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
					&& Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, m));
			}
		}
	}

	/** Calls every handler whose parameter type fits the event; their exceptions are logged. */
	public void callEvent(Event event) {
		for (Handler h : new ArrayList<>(handlers)) {
			if (h.method.getParameterTypes()[0].isInstance(event)) {
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
					Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), cause);
				}
			}
		}
	}

	public void enablePlugin(Plugin plugin) {
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable e) {
			Bukkit.getLogger().log(Level.SEVERE, "Error while enabling the plugin", e);
			disablePlugin(plugin);
		}
	}

	/** Calls onDisable, then stops the plugin's tasks and listeners. */
	public void disablePlugin(Plugin plugin) {
		JavaPlugin p = (JavaPlugin) plugin;
		if (p.isEnabled()) {
			try {
				p.setEnabled(false);
			} catch (Throwable e) {
				Bukkit.getLogger().log(Level.SEVERE, "Error while disabling the plugin", e);
			}
			Bukkit.getScheduler().cancelTasks(plugin);
			handlers.removeIf(h -> h.plugin == plugin);
		}
	}
}
