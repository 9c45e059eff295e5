// Stand-in for the Bukkit server (stubs/), not part of the plugins: something in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Entity {
	/** A copy of where it is. */
	public abstract Location getLocation();
}
