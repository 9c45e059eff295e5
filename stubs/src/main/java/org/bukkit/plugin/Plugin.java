// Stand-in for the Bukkit server (stubs/), not part of the plugins: a loaded plugin.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();
}
