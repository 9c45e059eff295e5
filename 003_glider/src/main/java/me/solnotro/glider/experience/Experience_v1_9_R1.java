/*
 * Sends one player an experience packet so their client shows the given bar and level, while the
 * server keeps the player's real experience unchanged.
 */
package me.solnotro.glider.experience;

import net.minecraft.server.v1_9_R1.PacketPlayOutExperience;

import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

@SuppressWarnings({ "unused", "deprecation" })
public class Experience_v1_9_R1 implements Experience {

	public void xp(Player player, float bar, int level, boolean useOriginal) {
		PacketPlayOutExperience packet;
		// With useOriginal set, bar and level are ignored and the player's current values are
		// shown instead.
		if (useOriginal) {
			packet = new PacketPlayOutExperience(player.getExp(), 0, player.getLevel());
		} else {
			packet = new PacketPlayOutExperience(bar, 0, level);
		}
		((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
	}
}
