// Stand-in for the Bukkit server (stubs/), not part of the plugins: the one world, "world": blocks, nearby players, particles.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World {
	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getSpawnLocation() {
		return new Location(this, 0, 64, 0);
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(Arrays.asList(x, y, z), k -> new Block(this, x, y, z));
	}

	/** The online players whose box (0.6 wide, 1.8 tall) meets the box around l. */
	public Collection<Entity> getNearbyEntities(Location l, double dx, double dy, double dz) {
		List<Entity> found = new ArrayList<>();
		for (Player p : Bukkit.getOnlinePlayers()) {
			Location f = p.getLocation();
			if (f.getWorld() == this && Math.abs(f.getX() - l.getX()) <= dx + 0.3 && Math.abs(f.getZ() - l.getZ()) <= dz + 0.3
					&& f.getY() <= l.getY() + dy && f.getY() + 1.8 >= l.getY() - dy) {
				found.add(p);
			}
		}
		return found;
	}

	public void spawnParticle(Particle particle, Location l, int count) {
		Bukkit.getServer().print("particle " + particle + " at " + l + " x" + count);
	}

	public void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ) {
		spawnParticle(particle, l, count);
	}
}
