// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player clicks a slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
	private final Player who;
	private final Inventory top;
	private final int rawSlot;
	private final ItemStack current;
	private final boolean right;

	public InventoryClickEvent(Player who, Inventory top, int rawSlot, ItemStack current, boolean right) {
		this.who = who;
		this.top = top;
		this.rawSlot = rawSlot;
		this.current = current;
		this.right = right;
	}

	public Player getWhoClicked() {
		return who;
	}

	/** The top inventory of the view: the open menu, or the player's own. */
	public Inventory getInventory() {
		return top;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	/** The item in the clicked slot, AIR when it is empty, null outside the window (raw slot -999). */
	public ItemStack getCurrentItem() {
		return current;
	}

	public boolean isRightClick() {
		return right;
	}
}
