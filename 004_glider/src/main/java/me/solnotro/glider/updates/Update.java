/*
 * Lets callers show a player an experience bar and level without knowing the server build.
 */
package me.solnotro.glider.updates;

import org.bukkit.entity.Player;

public interface Update {
void sendXp(final Player player, final float bar, final int level, final boolean useOriginal );
}
