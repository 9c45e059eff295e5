package me.solnotro.glider.serialized;

import java.io.Serializable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A Location kept with its world by name, so it can be written with Java serialization.
 */
public class Location_Serialized implements Serializable {
	private static final long serialVersionUID = 1L;

	public String world;
	public double x;
	public double y;
	public double z;
	public float pitch;
	public float yaw;

	public Location_Serialized(Location location) {
		this.world = location.getWorld().getName();
		this.x = location.getX();
		this.y = location.getY();
		this.z = location.getZ();
		this.pitch = location.getPitch();
		this.yaw = location.getYaw();
	}

	/**
	 * Returns null when no loaded world has the stored name.
	 */
	public Location deserialize() {
		World w = Bukkit.getWorld(world);
		if (w == null) {
			return null;
		}
		Location location = new Location(w, x, y, z);
		location.setPitch(pitch);
		location.setYaw(yaw);
		return location;
	}
}
