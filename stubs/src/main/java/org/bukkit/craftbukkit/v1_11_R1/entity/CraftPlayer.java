// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player on version v1_11_R1.
package org.bukkit.craftbukkit.v1_11_R1.entity;

public class CraftPlayer extends org.bukkit.entity.Player {
	public CraftPlayer(String name) {
		super(name);
	}
}
