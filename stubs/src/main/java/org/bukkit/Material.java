// Stand-in for the Bukkit server (stubs/), not part of the plugins: materials with their legacy numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DISPENSER(23), GOLD_BLOCK(41), JUKEBOX(84), ENCHANTMENT_TABLE(116), ANVIL(145),
	STAINED_GLASS_PANE(160), BARRIER(166), APPLE(260), WATER_BUCKET(326), LAVA_BUCKET(327), REDSTONE(331),
	SLIME_BALL(341), FIREWORK(401), FIREWORK_CHARGE(402), ELYTRA(443);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The material with this legacy id, or null. */
	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
