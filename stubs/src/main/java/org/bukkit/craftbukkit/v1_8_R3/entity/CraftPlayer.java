// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player on version v1_8_R3.
package org.bukkit.craftbukkit.v1_8_R3.entity;

public class CraftPlayer extends org.bukkit.entity.Player {
	public CraftPlayer(String name) {
		super(name);
	}
}
