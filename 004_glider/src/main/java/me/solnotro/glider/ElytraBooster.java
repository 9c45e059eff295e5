/*
 * Drives one player's powered elytra flight on a Bukkit server through repeating scheduler tasks:
 * a boost task steers velocity from the look direction and spends or refills fuel, and optional
 * tasks show a fuel gauge, draw a particle trail and repair the elytra. activate schedules only
 * the tasks that are not already scheduled, and deactivate cancels them all; each task id is -1
 * while its task is unscheduled. The tasks share the fuel fields time and timeMax, the landed and
 * flight flags and the course state, so damage, fly and the course methods steer them by changing
 * those fields. startCourse adds a per-tick checkpoint task, and courseDisable removes it and
 * restores the default fuel limit.
 */
package me.solnotro.glider;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class ElytraBooster {
    /**
     * Selects which off-hand item and which charge flag updateWeapon uses.
     */
    public static enum fireType {primary, secondary, teritary};
    public fireType weaponState = fireType.primary;
    /**
     * Each charge flag picks the charged or charging item for hotbar slot 0 while its fire type is
     * selected.
     */
    public boolean primaryCharged = true;
    public boolean secondaryCharged = true;
    public boolean tertiaryCharged = true;
    private Player player;
    /**
     * Scheduler task ids, kept at -1 while no task is scheduled so activate never schedules a
     * second copy.
     */
    private int boostId = -1;
    private int repairId = -1;
    private int trailId = -1;
    /**
     * Particle for the trail task; while null, that task spawns nothing.
     */
    public Particle trailType = null;
    /**
     * Remaining fuel in seconds, since each boost run at an interval of frequency ticks subtracts
     * frequency / 20 and a second is 20 ticks; startCourse replaces both values with the course's
     * limit.
     */
    public double time = GliderMain.fuelTimer;
    public double timeMax = GliderMain.fuelTimer;
    private int gaugeId = -1;
    public boolean running = false;
    /**
     * Set on the ground, so auto-activation fires at most once per time in the air.
     */
    public boolean landed = true;
    /**
     * Cleared by damage to stop fly from starting a glide until reenable runs.
     */
    public boolean flight = true;
    private int damageId = -1;
    public boolean playing = false;
    /**
     * Becomes true once the player glides during a course; only then do landing and checkpoints
     * count.
     */
    public boolean started = false;
    public Location spawning = null;
    /**
     * Index of the next checkpoint list to reach in checkpoints.
     */
    public int position = 0;
    private int playingId = -1;
    public List<List<Location>> checkpoints;
    public String name = "";
    public ElytraBooster(Player p) {
        player = p;
    }
    public void activate() {
        running = true;
        updateWeapon();
        if (boostId == -1) {
            if (GliderMain.autoBooster) {
                // Auto mode: the player boosts whenever gliding with fuel, and the task forces
                // sprinting on, which the trail task then reads.
                boostId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that,
                        new Runnable() {
                            public void run() {
                                if (player.isOnGround()) {
                                    // Refills on the ground at fuelRegenRate per second, scaled to
                                    // this run's interval; with frequency 2 and rate 1.5 that adds
                                    // 0.15, capped at timeMax.
                                    time += GliderMain.fuelRegenRate * GliderMain.frequency / 20.0;
                                    if (time > timeMax) {
                                        time = timeMax;
                                    }
                                    landed = true;
                                } else if (landed) {
                                    // First airborne run after landing: falling faster than
                                    // activateVelocity opens the elytra, and clearing landed keeps
                                    // this from repeating until the next landing.
                                    if (GliderMain.autoActivate &&
                                            player.getVelocity().getY() < GliderMain.activateVelocity) {
                                        fly();
                                        landed = false;
                                    }
                                }

                                // With fuelLimit off, fuel is ignored and boosting never stops for
                                // lack of it.
                                if (player.isGliding() && !player.isDead() && ((time > 0 && GliderMain.fuelLimit) || !GliderMain.fuelLimit)) {
                                    player.setSprinting(true);
                                } else {
                                    return;
                                }

                                if (time > 0) {
                                    time -= GliderMain.frequency / 20.0;
                                    if (time < 0) {
                                        time = 0;
                                    }
                                }
                                // Minecraft pitch runs from -90 (up) to 90 (down), so adding 90
                                // degrees makes 0 straight up; the extra 0.1 rad tilts downward.
                                // Looking level gives 1.671 rad, cos about -0.0998, so the player
                                // sinks at about 0.1 times vel.
                                double pitch = 0.1 + (player.getLocation().getPitch() + 90) * Math.PI / 180;
                                // Negating yaw makes yaw 0 point along +Z (sin 0, cos 1) and yaw
                                // 90 along -X (sin -90° is -1).
                                double yaw = player.getLocation().getYaw() * -1 * Math.PI / 180;
                                Vector v = player.getVelocity();
                                // Horizontal speed moves only a 1/sensitivity share of the way
                                // toward the target each run, e.g. sensitivity 4 closes a quarter
                                // of the gap, while vertical speed is set outright.
                                v.setX(v.getX() + ((GliderMain.vel * Math.sin(yaw) * Math.sin(pitch)) - v.getX()) / GliderMain.sensitivity);
                                v.setY((GliderMain.vel * Math.cos(pitch)));
                                v.setZ(v.getZ() + ((GliderMain.vel * Math.cos(yaw) * Math.sin(pitch)) - v.getZ()) / GliderMain.sensitivity);
                                // Scales the vector by 1.2 until its squared length reaches 0.1, a
                                // speed of about 0.316, so the boost never leaves the player
                                // nearly stopped.
                                while (Math.pow(v.getX(), 2) + Math.pow(v.getY(), 2) + Math.pow(v.getZ(), 2) < .1) {
                                    v.setX(v.getX() * 1.2);
                                    v.setY(v.getY() * 1.2);
                                    v.setZ(v.getZ() * 1.2);
                                }
                                player.setVelocity(v);
                            }

                        },0L, GliderMain.frequency);
            } else {
                // Manual mode: the boost applies only while the player also sprints, so sprinting
                // acts as the throttle; fly clears sprinting, so a glide starts unboosted.
                boostId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that,
                        new Runnable() {
                            public void run() {
                                if (player.isOnGround()) {
                                    time += GliderMain.fuelRegenRate * GliderMain.frequency / 20.0;
                                    if (time > timeMax) {
                                        time = timeMax;
                                    }
                                    landed = true;
                                } else if (landed) {
                                    if (GliderMain.autoActivate &&
                                            player.getVelocity().getY() < GliderMain.activateVelocity) {
                                        fly();
                                        landed = false;
                                    }
                                }

                                if (!(player.isGliding() && player.isSprinting() && !player.isDead() && ((time > 0 && GliderMain.fuelLimit) || !GliderMain.fuelLimit))) {
                                    return;
                                }

                                if (time > 0) {
                                    time -= GliderMain.frequency / 20.0;
                                    if (time < 0) {
                                        time = 0;
                                    }
                                }
                                // Adding 85 instead of 90 degrees tilts the path upward: looking
                                // level gives 85 degrees, cos about 0.087, a slight climb.
                                double pitch = (player.getLocation().getPitch() + 85) * Math.PI / 180;
                                double yaw = player.getLocation().getYaw() * -1 * Math.PI / 180;
                                Vector v = player.getVelocity();
                                v.setX(v.getX() + ((GliderMain.vel * Math.sin(yaw) * Math.sin(pitch)) - v.getX()) / GliderMain.sensitivity);
                                v.setY((GliderMain.vel * Math.cos(pitch)));
                                v.setZ(v.getZ() + ((GliderMain.vel * Math.cos(yaw) * Math.sin(pitch)) - v.getZ()) / GliderMain.sensitivity);
                                while (Math.pow(v.getX(), 2) + Math.pow(v.getY(), 2) + Math.pow(v.getZ(), 2) < .1) {
                                    v.setX(v.getX() * 1.2);
                                    v.setY(v.getY() * 1.2);
                                    v.setZ(v.getZ() * 1.2);
                                }
                                player.setVelocity(v);
                            }

                        },0L, GliderMain.frequency);
            }
        }
        if ((gaugeId == -1) && GliderMain.fuelGauge && GliderMain.fuelLimit) {
            gaugeId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that,
                    new Runnable() {
                        public void run() {
                            // While fuel is below the limit the gauge gets the remaining share and
                            // the whole seconds, e.g. 3.7 of 10 gives 0.37 and 3; a full tank
                            // sends zeros with the last flag set.
                            if (time < timeMax) {
                                GliderMain.update.sendXp(player, (float) (time / timeMax), (int) time, false);
                            } else {
                                GliderMain.update.sendXp(player, 0f, 0, true);
                            }
                        }

                    }, 0L, GliderMain.frequency);
        }
        if (trailId == -1 && GliderMain.elytraParticles) {
            // Runs every tick, and Player.spawnParticle shows the trail only to this player;
            // without permanentParticles it shows only while sprinting with fuel left.
            trailId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that,
                    new Runnable() {
                        public void run() {
                            if (((GliderMain.permanentParticles || (player.isSprinting() && time > 0))
                                    && player.isGliding()) && trailType != null) {
                                player.spawnParticle(trailType, player.getLocation(), GliderMain.particleStrength);
                            }
                        }

                    }, 0L, 1L);
        }
        if (repairId == -1 && GliderMain.elytraRepair) {
            // Every 5 ticks, writes -1 into the durability of a worn elytra.
            repairId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that,
                    new Runnable() {
                        public void run() {
                            if (player.getInventory().getChestplate() != null && player.getInventory().getChestplate().getType() == Material.ELYTRA) {
                                player.getInventory().getChestplate().setDurability((short) -1);
                            }
                        }
                    }, 0L, 5L);
        }
    }
    /**
     * Cancels every scheduled task and resets its id so a later activate can schedule it again;
     * courseDisable also ends any course in progress.
     */
    public void deactivate() {
        running = false;
        updateWeapon();
        if (boostId != -1) {
            Bukkit.getScheduler().cancelTask(boostId);
            boostId = -1;
        }
        if (gaugeId != -1) {
            Bukkit.getScheduler().cancelTask(gaugeId);
            gaugeId = -1;
        }
        if (trailId != -1) {
            Bukkit.getScheduler().cancelTask(trailId);
            trailId = -1;
        }
        if (repairId != -1) {
            Bukkit.getScheduler().cancelTask(repairId);
            repairId = -1;
        }
        courseDisable();
    }
    /**
     * Knocks the player out of a glide and starts a one-shot timer of damagedTime seconds (1.5
     * gives 30 ticks) before reenable; a hit during the wait cancels the old timer so the wait
     * starts over.
     */
    public void damage() {
        if (flight) {
            flight = false;
            player.setGliding(false);
        }
        if (damageId != -1) {
            Bukkit.getScheduler().cancelTask(damageId);
        }
        damageId = Bukkit.getScheduler().scheduleSyncDelayedTask(GliderListener.that,
                new Runnable() {
                    public void run() {
                        reenable();
                    }

                }, (long) (GliderMain.damagedTime * 20));
    }
    public void reenable() {
        flight = true;
        // Setting landed lets auto-activation open the elytra again on the next airborne boost
        // run.
        landed = true;
        damageId = -1;
    }
    public void fly() {
        if (flight) {
            player.setGliding(true);
            player.setSprinting(false);
            // During a course, opening the elytra starts timing at once, without waiting for the
            // checkpoint task to see the glide.
            if (playing) {
                started = true;
            }
        }
    }
    public void startCourse(Course course) {
        player.teleport(course.spawn);
        name = course.name;
        spawning = course.spawn;
        checkpoints = course.checkpoints;
        // The course's fuel limit replaces the default until courseDisable restores it.
        timeMax = course.courseFuelLimit;
        time = course.courseFuelLimit;
        playing = true;
        started = false;
        // The checkpoint task is scheduled once; a second startCourse only swaps the course data
        // it reads.
        if (playingId == -1) {
            playingId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that,
                    new Runnable() {
                        public void run() {
                            if (position < checkpoints.size()) {
                                if (player.isGliding()) {
                                    started = true;
                                }
                                // Touching the ground after takeoff restarts the course from its
                                // spawn.
                                if (player.isOnGround() && started) {
                                    resetCourse();
                                }
                                // Each checkpoint is a list of locations matched by equality
                                // against the block-aligned location of the block the player is
                                // in, so entries must sit on whole block coordinates.
                                if (checkpoints.get(position).contains(player.getLocation().getBlock().getLocation()) && started) {
                                    position++;
                                    player.sendMessage("passed checkpoint " + position + " out of "
                                            + checkpoints.size());
                                    // Finishing sends the player to minigameSpawn when set, else
                                    // to the spawn of the course's world, then ends the course and
                                    // cancels this task.
                                    if (position == checkpoints.size()) {
                                        player.sendMessage("Congratulations for completing " + name);
                                        if (GliderMain.minigameSpawn != null) {
                                            player.teleport(GliderMain.minigameSpawn);
                                        } else {
                                            player.teleport(spawning.getWorld().getSpawnLocation());
                                        }
                                        player.setGliding(false);
                                        courseDisable();
                                    }
                                }
                            }
                        }
                    }, 0L, 1L);
        }
    }
    /**
     * Does nothing outside a course; otherwise refills fuel to the course limit and clears
     * progress.
     */
    public void resetCourse() {
        if (playing) {
            player.teleport(spawning);
            started = false;
            time = timeMax;
            position = 0;
        }
    }
    /**
     * Called both on finishing a course and by deactivate; it restores the default fuel from
     * fuelTimer.
     */
    public void courseDisable() {
        if (playingId != -1) {
            Bukkit.getScheduler().cancelTask(playingId);
            playingId = -1;
        }
        position = 0;
        timeMax = GliderMain.fuelTimer;
        time = GliderMain.fuelTimer;
        playing = false;
        started = false;
        name = "";
    }
    /**
     * Only acts when weapons are enabled; while running, the off-hand holds the selected fire
     * type's item and hotbar slot 0 shows whether that type is charged.
     */
    public void updateWeapon() {
        if (GliderMain.weaponsActive) {
            if (running) {
                if (weaponState == fireType.primary) {
                    player.getInventory().setItemInOffHand(GliderMain.gun);
                    if (primaryCharged) {
                        player.getInventory().setItem(0, GliderMain.charged);
                    } else {
                        player.getInventory().setItem(0, GliderMain.charging);
                    }
                } else if (weaponState == fireType.secondary) {
                    player.getInventory().setItemInOffHand(GliderMain.launcher1);
                    if (secondaryCharged) {
                        player.getInventory().setItem(0, GliderMain.charged);
                    } else {
                        player.getInventory().setItem(0, GliderMain.charging);
                    }
                } else if (weaponState == fireType.teritary) {
                    player.getInventory().setItemInOffHand(GliderMain.launcher2);
                    if (tertiaryCharged) {
                        player.getInventory().setItem(0, GliderMain.charged);
                    } else {
                        player.getInventory().setItem(0, GliderMain.charging);
                    }
                }
            } else {
                // The items are compared by value against the GliderMain stacks, since a server
                // hands out its own copies, and only those slots are set to air.
                ItemStack offHand = player.getInventory().getItemInOffHand();
                if (GliderMain.gun.equals(offHand) || GliderMain.launcher1.equals(offHand) || GliderMain.launcher2.equals(offHand)) {
                    player.getInventory().setItemInOffHand(new ItemStack(Material.AIR, 1));
                }
                ItemStack item0 = player.getInventory().getItem(0);
                if (GliderMain.charged.equals(item0) || GliderMain.charging.equals(item0)) {
                    player.getInventory().setItem(0, new ItemStack(Material.AIR, 1));
                }

            }
        }
    }
}
