// Stand-in for the Bukkit server (stubs/), not part of the plugins: the sounds the plugins play.
package org.bukkit;

public enum Sound {
	ENTITY_FIREWORK_TWINKLE, ENTITY_FIREWORK_LAUNCH, ENTITY_FIREWORK_BLAST, ENTITY_FIREWORK_LARGE_BLAST, BLOCK_ANVIL_BREAK
}
