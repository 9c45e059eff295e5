/*
 * Lets one loop step bullets and missiles alike: Increment advances and reports completion.
 */
package me.solnotro.glider.weapon;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public interface Projectile {

    /**
     * Interface fields are static final constants; the implementing classes declare their own
     * fields of these names.
     */
    public Player owner = null;
    public Location location = null;
    public Vector direction = null;
    public double distance = 0.0;
    public int ticker = 0;

    boolean Increment();
}
