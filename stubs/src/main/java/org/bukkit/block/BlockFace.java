// Stand-in for the Bukkit server (stubs/), not part of the plugins: the six directions a dispenser can face.
package org.bukkit.block;

public enum BlockFace {
	NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0);

	final int x, y, z;

	BlockFace(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
