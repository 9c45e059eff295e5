// Stand-in for the Bukkit server (stubs/), not part of the plugins: the hand an interaction comes from.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND
}
