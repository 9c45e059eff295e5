// Stand-in for the Bukkit server (stubs/), not part of the plugins: an event passed to the listeners; any of them may cancel it.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
