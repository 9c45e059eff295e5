// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player's client connection: an experience packet
// sent over it becomes the XP bar and level that the client shows.
package org.bukkit.craftbukkit;

import org.bukkit.entity.Player;

public class PlayerConnection {
	/** The experience packet; each version's PacketPlayOutExperience is one. */
	public static class Packet {
		final float bar;
		final int level;

		public Packet(float bar, int totalExperience, int level) {
			this.bar = bar;
			this.level = level;
		}
	}

	private final Player player;

	public PlayerConnection(Player player) {
		this.player = player;
	}

	public void sendPacket(Packet packet) {
		player.clientBar = packet.bar;
		player.clientLevel = packet.level;
	}
}
