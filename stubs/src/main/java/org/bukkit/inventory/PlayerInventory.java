// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player's 36 slots (0-8 the hotbar), chest, off hand and held slot.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	private ItemStack chestplate, offHand;
	private int held;

	public PlayerInventory() {
		super(36, "container.inventory");
	}

	public ItemStack getChestplate() {
		return chestplate;
	}

	public void setChestplate(ItemStack item) {
		chestplate = empty(item);
	}

	public ItemStack getItemInOffHand() {
		return offHand;
	}

	public void setItemInOffHand(ItemStack item) {
		offHand = empty(item);
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		held = slot;
	}
}
