// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player clicks with an item in a hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
	private final Action action;
	private final ItemStack item;
	private final Block clicked;
	private final EquipmentSlot hand;

	public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, EquipmentSlot hand) {
		super(player);
		this.action = action;
		this.item = item;
		this.clicked = clicked;
		this.hand = hand;
	}

	public Action getAction() {
		return action;
	}

	/** The item in the hand, or null. */
	public ItemStack getItem() {
		return item;
	}

	/** The block clicked, or null in the air. */
	public Block getClickedBlock() {
		return clicked;
	}

	public EquipmentSlot getHand() {
		return hand;
	}
}
