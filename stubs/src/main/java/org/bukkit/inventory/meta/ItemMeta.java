// Stand-in for the Bukkit server (stubs/), not part of the plugins: an item's display name.
package org.bukkit.inventory.meta;

public class ItemMeta {
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public ItemMeta clone() {
		ItemMeta m = new ItemMeta();
		m.displayName = displayName;
		return m;
	}
}
