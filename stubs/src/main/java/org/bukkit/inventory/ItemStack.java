// Stand-in for the Bukkit server (stubs/), not part of the plugins: a stack of items.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private int amount;
	private short durability;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	/** From a legacy numeric id. */
	public ItemStack(int id, int amount) {
		this(Material.getMaterial(id), amount);
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	/** A copy: changes count once set back with setItemMeta. */
	public ItemMeta getItemMeta() {
		return meta.clone();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta.clone();
	}

	/** TYPE[:durability][ xAMOUNT][ "name"], as the console's status shows it. */
	@Override
	public String toString() {
		String name = meta.getDisplayName();
		return type + (durability != 0 ? ":" + durability : "") + (amount != 1 ? " x" + amount : "")
				+ (name != null ? " \"" + name.replaceAll("\u00a7.", "") + "\"" : "");
	}
}
