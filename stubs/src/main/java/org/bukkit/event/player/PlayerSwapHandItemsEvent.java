// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player swaps the items of the hands.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent extends PlayerEvent {
	public PlayerSwapHandItemsEvent(Player player) {
		super(player);
	}
}
