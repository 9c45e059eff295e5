// Stand-in for the Bukkit server (stubs/), not part of the plugins: the experience packet of version v1_9_R2.
package net.minecraft.server.v1_9_R2;

public class PacketPlayOutExperience extends org.bukkit.craftbukkit.PlayerConnection.Packet {
	public PacketPlayOutExperience(float bar, int totalExperience, int level) {
		super(bar, totalExperience, level);
	}
}
