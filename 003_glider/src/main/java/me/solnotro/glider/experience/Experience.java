/*
 * Declares the call for showing a player an experience bar and level.
 */
package me.solnotro.glider.experience;

import org.bukkit.entity.Player;

public interface Experience {
    void xp(Player player, float bar, int level, boolean useOriginal);
}
