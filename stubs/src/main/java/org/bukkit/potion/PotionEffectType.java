// Stand-in for the Bukkit server (stubs/), not part of the plugins: the potion effects the plugins give.
package org.bukkit.potion;

public enum PotionEffectType {
	JUMP, SATURATION, SPEED, REGENERATION
}
