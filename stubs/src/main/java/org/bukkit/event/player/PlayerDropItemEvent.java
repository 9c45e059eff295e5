// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player drops the held item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
	public PlayerDropItemEvent(Player player) {
		super(player);
	}
}
