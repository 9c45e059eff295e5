/*
 * Flies a large missile in one-block steps along the owner's aim, advancing
 * missileLargeUpdateDistance steps every missileLargeUpdateRate calls of Increment. It detonates
 * on passing its range, entering any block with a non-zero type id, or coming within accuracy of a
 * living entity other than the owner. Both triggers run the same blast: particles at the missile,
 * a sound for the owner, and damage to every living entity in the blast box, after which Increment
 * returns true.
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

public class MissileLarge
implements Projectile {
    Player owner;
    Location location;
    Vector direction;
    double distance = 0.0;
    int ticker = GliderMain.missileLargeUpdateRate;

    public MissileLarge(Player player) {
        this.owner = player;
        this.direction = this.owner.getLocation().getDirection();
        // Unit length keeps each step one block long, matching the distance count.
        this.direction = this.direction.multiply(1.0 / this.direction.length());
        // Gliding launches two blocks ahead; otherwise the missile starts 1.5 blocks above the
        // feet.
        this.location = player.isGliding() ? this.owner.getLocation().add(this.direction.clone().multiply(2)) : this.owner.getLocation().add(0.0, 1.5, 0.0);
        this.owner.playSound(this.owner.getLocation(), Sound.ENTITY_FIREWORK_LAUNCH, 10.0f, 1.0f);
    }

    @Override
    public boolean Increment() {
        --this.ticker;
        if (this.ticker <= 0) {
            this.ticker = GliderMain.missileLargeUpdateRate;
            int i = 0;
            while (i < GliderMain.missileLargeUpdateDistance) {
                // With range 40, the 41st step detonates at the point that crossed the limit.
                ++this.distance;
                this.location.add(this.direction);
                if (this.distance > GliderMain.missileLargeRange || this.location.getBlock().getTypeId() != 0) {
                    this.location.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, this.location, 20);
                    // This sound plays at the owner's own location, so the owner hears it wherever
                    // the blast happens.
                    this.owner.playSound(this.owner.getLocation(), Sound.ENTITY_FIREWORK_LARGE_BLAST, 10.0f, 1.0f);
                    // The box reaches missileLargeRadius each way from the centre, so its corners
                    // reach farther than a sphere would; the loop has no owner check, so an owner
                    // inside is hit too.
                    for (Entity e : this.location.getWorld().getNearbyEntities(this.location, GliderMain.missileLargeRadius, GliderMain.missileLargeRadius, GliderMain.missileLargeRadius)) {
                        if (e instanceof LivingEntity) {
                            ((LivingEntity)e).damage(GliderMain.missileLargeDamage, this.owner);
                        }
                        // Only players get the blast sound, played at their own position.
                        if (!(e instanceof Player)) continue;
                        ((Player)e).playSound(e.getLocation(), Sound.ENTITY_FIREWORK_LARGE_BLAST, 10.0f, 1.0f);
                    }
                    return true;
                }
                // With a count of 0 the offsets act as a colour, giving a red trail.
                this.location.getWorld().spawnParticle(Particle.REDSTONE, this.location, 0, 1.0, 0.0, 0.0);
                // Proximity fuse: the first living entity other than the owner within accuracy
                // detonates the missile at this step.
                for (Entity entity : this.location.getWorld().getNearbyEntities(this.location, GliderMain.accuracy, GliderMain.accuracy, GliderMain.accuracy)) {
                    if (!(entity instanceof LivingEntity) || entity.equals(this.owner)) continue;
                    this.location.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, this.location, 20);
                    this.owner.playSound(this.owner.getLocation(), Sound.ENTITY_FIREWORK_LARGE_BLAST, 10.0f, 1.0f);
                    for (Entity e : this.location.getWorld().getNearbyEntities(this.location, GliderMain.missileLargeRadius, GliderMain.missileLargeRadius, GliderMain.missileLargeRadius)) {
                        if (e instanceof LivingEntity) {
                            ((LivingEntity)e).damage(GliderMain.missileLargeDamage, this.owner);
                        }
                        if (!(e instanceof Player)) continue;
                        ((Player)e).playSound(e.getLocation(), Sound.ENTITY_FIREWORK_LARGE_BLAST, 10.0f, 1.0f);
                    }
                    // Returning here stops the scan, so one detonation happens even when several
                    // entities are in reach.
                    return true;
                }
                ++i;
            }
            return false;
        }
        return false;
    }
}
