package me.solnotro.glider.serialized;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.solnotro.glider.Course;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * The world is kept by name and locations as Location_Serialized, so the course can be written
 * with Java serialization.
 */
public class Course_Serialized implements Serializable {
	private static final long serialVersionUID = 7104021039288093667L;
	
	public String name;
	public String world;
	public Location_Serialized spawn;
	public double courseFuelLimit;
	public List<List<Location_Serialized>> checkpoints = new ArrayList<List<Location_Serialized>>();	// This is a list of a list of all the checkpoints that count for one checkpoint (it is possible to have more than 1).

	/**
	 * This appends to checkpoints, so calling it twice on one instance duplicates every
	 * checkpoint.
	 */
	public void serialize(Course course) {
		this.name = course.name;
		this.world = course.world.getName();
		this.spawn = new Location_Serialized(course.spawn);
		this.courseFuelLimit = course.courseFuelLimit;

		for (List<Location> cp : course.checkpoints) {
			List<Location_Serialized> newCheckpoint = new ArrayList<>();
			for (Location c : cp) {
				newCheckpoint.add(new Location_Serialized(c));
			}
			this.checkpoints.add(newCheckpoint);
		}
	}

	/**
	 * Returns null when no loaded world has the stored name or the spawn cannot be rebuilt, so
	 * callers must check.
	 */
	public Course deserialize() {
		Course courseOutput = new Course();
		courseOutput.name = this.name;
		courseOutput.courseFuelLimit = this.courseFuelLimit;
		
		courseOutput.world = Bukkit.getWorld(world);
		if(courseOutput.world == null) {
			return null;
		}
		courseOutput.spawn = spawn.deserialize();
		if(courseOutput.spawn == null) {
			// The spawn needs to be properly created or no course should be loaded/created.
			return null;
		} 

		for (List<Location_Serialized> cp : this.checkpoints) {
			List<Location> newCheckpoint = new ArrayList<>();
			for (Location_Serialized c : cp) {
				newCheckpoint.add(c.deserialize());
			}
			courseOutput.checkpoints.add(newCheckpoint);
		}

		return courseOutput;
	}

}
