// Stand-in for the Bukkit server (stubs/), not part of the plugins: one block of a world; all air until set.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	/** Where a dispenser here faces. */
	public BlockFace facing = BlockFace.NORTH;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public void setType(Material type) {
		this.type = type;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Block getRelative(BlockFace face, int distance) {
		return world.getBlockAt(x + face.x * distance, y + face.y * distance, z + face.z * distance);
	}

	public BlockState getState() {
		return new BlockState(this);
	}
}
