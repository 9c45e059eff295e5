// Stand-in for the Bukkit server (stubs/), not part of the plugins: a titled row of slots, such as a menu.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory {
	private final String title;
	private final ItemStack[] items;

	public Inventory(int size, String title) {
		this.title = title;
		items = new ItemStack[size];
	}

	public String getName() {
		return title;
	}

	/** Puts each stack into the first empty slot. */
	public void addItem(ItemStack... stacks) {
		for (ItemStack s : stacks) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] == null) {
					items[i] = s;
					break;
				}
			}
		}
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = empty(item);
	}

	/** Air is an empty slot. */
	static ItemStack empty(ItemStack item) {
		return item == null || item.getType() == Material.AIR ? null : item;
	}
}
