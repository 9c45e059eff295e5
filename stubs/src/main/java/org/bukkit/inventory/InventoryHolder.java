// Stand-in for the Bukkit server (stubs/), not part of the plugins: what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
