// Stand-in for the Bukkit server (stubs/), not part of the plugins: a dispenser's data, with the way it faces.
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public class Dispenser extends MaterialData {
	private final BlockFace facing;

	public Dispenser(BlockFace facing) {
		this.facing = facing;
	}

	public BlockFace getFacing() {
		return facing;
	}
}
