/*
 * Writes an experience packet directly to the player's connection through this build's internal
 * classes, leaving the server-side experience untouched.
 */
package me.solnotro.glider.updates;

import net.minecraft.server.v1_8_R3.PacketPlayOutExperience;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class Update_v1_8_R3
implements Update
{
    @Override
    public void sendXp(final Player player, final float bar, final int level, final boolean useOriginal) {
        // useOriginal reads the player's current bar and level instead of the arguments, which
        // undoes an earlier fake display; the middle value is 0.
        final PacketPlayOutExperience packet = useOriginal ? new PacketPlayOutExperience(player.getExp(), 0, player.getLevel()) : new PacketPlayOutExperience(bar, 0, level);
        ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
    }
}
