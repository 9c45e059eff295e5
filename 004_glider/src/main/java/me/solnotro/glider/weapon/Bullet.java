/*
 * Moves a shot in one-block steps along the owner's aim, fixed at firing. Each Increment call
 * counts a ticker down; at zero it resets and advances bulletUpdateDistance steps, leaving a
 * particle and damaging living entities near each step except the owner. Increment returns true
 * once the shot passes its range or enters a block, so the caller can drop it.
 */
package me.solnotro.glider.weapon;

import me.solnotro.glider.GliderMain;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Bullet
implements Projectile {
    Player owner;
    Location location;
    Vector direction;
    double distance = 0.0;
    int ticker = GliderMain.bulletUpdateRate;

    public Bullet(Player player) {
        this.owner = player;
        this.direction = this.owner.getLocation().getDirection();
        // Scaling to unit length makes every step one block, so distance counts blocks.
        this.direction = this.direction.multiply(1.0 / this.direction.length());
        // Gliding starts the shot two blocks ahead along the aim; otherwise 1.5 blocks above the
        // feet.
        this.location = player.isGliding() ? this.owner.getLocation().add(this.direction.clone().multiply(2)) : this.owner.getLocation().add(0.0, 1.5, 0.0);
        this.owner.playSound(this.owner.getLocation(), Sound.ENTITY_FIREWORK_TWINKLE, 10.0f, 1.0f);
    }

    @Override
    public boolean Increment() {
        --this.ticker;
        // Example: with a rate of 3, calls leave 2, 1, then 0, so the shot moves on every third
        // call.
        if (this.ticker <= 0) {
            this.ticker = GliderMain.bulletUpdateRate;
            int i = 0;
            while (i < GliderMain.bulletUpdateDistance) {
                ++this.distance;
                this.location.add(this.direction);
                // Distance grows first, so with range 50 the 51st step ends the shot without
                // dealing damage; any non-zero block type id also stops it.
                if (this.distance > GliderMain.bulletRange || this.location.getBlock().getTypeId() != 0) {
                    return true;
                }
                this.location.getWorld().spawnParticle(Particle.REDSTONE, this.location, 0, 0.8, 0.8, 0.8);
                // An entity near several steps of one burst is damaged once per step.
                for (Entity e : this.location.getWorld().getNearbyEntities(this.location, GliderMain.accuracy, GliderMain.accuracy, GliderMain.accuracy)) {
                    if (!(e instanceof LivingEntity) || e.equals(this.owner)) continue;
                    ((LivingEntity)e).damage(GliderMain.bulletDamage, this.owner);
                    if (e instanceof Player) {
                        ((Player)e).playSound(e.getLocation(), Sound.BLOCK_ANVIL_BREAK, 10.0f, 1.0f);
                    }
                }
                ++i;
            }
            return false;
        }
        return false;
    }
}
