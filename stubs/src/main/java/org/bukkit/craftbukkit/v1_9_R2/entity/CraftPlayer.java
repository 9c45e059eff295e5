// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player on version v1_9_R2.
package org.bukkit.craftbukkit.v1_9_R2.entity;

public class CraftPlayer extends org.bukkit.entity.Player {
	public CraftPlayer(String name) {
		super(name);
	}
}
