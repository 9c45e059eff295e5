// Stand-in for the Bukkit server (stubs/), not part of the plugins: a snapshot of a block, giving its material data.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.Dispenser;
import org.bukkit.material.MaterialData;

public class BlockState {
	private final Block block;

	BlockState(Block block) {
		this.block = block;
	}

	public MaterialData getData() {
		return block.getType() == Material.DISPENSER ? new Dispenser(block.facing) : new MaterialData();
	}
}
