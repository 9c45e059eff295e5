// Stand-in for the Bukkit server (stubs/), not part of the plugins: a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
