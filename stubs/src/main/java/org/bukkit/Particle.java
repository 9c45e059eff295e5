// Stand-in for the Bukkit server (stubs/), not part of the plugins: the particles the plugins spawn.
package org.bukkit;

public enum Particle {
	NOTE, HEART, DRIP_WATER, DRIP_LAVA, REDSTONE, SLIME, EXPLOSION_LARGE
}
