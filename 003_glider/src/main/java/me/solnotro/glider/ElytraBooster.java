/*
 * Keeps one player's glider state and drives it with Bukkit scheduler tasks that run on the server
 * thread. activate starts up to four repeating tasks: boost, fuel gauge, particle trail and elytra
 * repair. Each is started only while its id is -1, so calling activate again adds no duplicates,
 * and deactivate cancels them all and ends any course. The boost task spends and refills time,
 * which is fuel in seconds, and steers velocity from the look direction. damage and reenable gate
 * fly through the flight flag, and the course methods run a per-tick checkpoint task that shares
 * position, started and the fuel fields.
 */
package me.solnotro.glider;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ElytraBooster {
    private Player player;
    /**
     * Scheduler task ids, where -1 means no task is running; every start and cancel below keeps
     * that rule.
     */
    private int boostId = -1;
    private int repairId = -1;
    private int trailId = -1;
    public Particle trailType = null;
    /**
     * Fuel in seconds, kept between 0 and timeMax by the boost task; startCourse and courseDisable
     * change timeMax.
     */
    public double time = GliderMain.fuelTimer;
    public double timeMax = GliderMain.fuelTimer;
    private int gaugeId = -1;
    /**
     * Set while the player is on the ground. Auto-activation fires only on the first airborne run
     * after landing and then clears it.
     */
    public boolean landed = true;
    /**
     * False while damage has grounded the player, which makes fly do nothing.
     */
    public boolean flight = true;
    private int damageId = -1;
    /**
     * playing means a course is loaded; started means the run has begun, and from then on touching
     * the ground restarts it.
     */
    public boolean playing = false;
    public boolean started = false;
    public Location spawning = null;
    public int position = 0;
    private int playingId = -1;
    public List<List<Location>> checkpoints;
    public String name = "";
    public ElytraBooster(Player p){
        player = p;
    }
    public void activate(){
        if(boostId == -1) {
            if (GliderMain.autoBooster) {
                // Auto-booster variant: it boosts any glide without needing sprint, and it forces
                // sprinting on itself.
                boostId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
                    public void run() {
                        // Each run covers frequency/20 seconds, so refill and drain are scaled by
                        // that; with frequency 2, a gliding run drains 0.1 s of fuel.
                        if (player.isOnGround()) {
                            time += GliderMain.fuelRegenRate * GliderMain.frequency / 20;
                            if (time > timeMax) {
                                time = timeMax;
                            }
                            landed = true;
                        } else {
                            if (landed && GliderMain.autoActivate && player.getVelocity().getY() < GliderMain.activateVelocity) {
                                fly();
                                landed = false;
                            }
                        }
                        // Returns unless the player is gliding, alive, and either fuel is
                        // unlimited or some fuel remains.
                        if (!player.isGliding() || player.isDead() || !(time > 0 && GliderMain.fuelLimit || !GliderMain.fuelLimit)) {
                            return;
                        }

                        player.setSprinting(true);
                        if (time > 0) {
                            time -= (double) GliderMain.frequency / 20;
                            if (time < 0) {
                                time = 0;
                            }
                        }
                        // Pitch runs from -90 looking up to 90 looking down, so pitch+90 gives 0
                        // for straight up and π/2 for level. The extra 0.1 rad tilts level flight
                        // down, giving Y = vel·cos(π/2+0.1) ≈ -0.1·vel.
                        double pitch = (0.1d + (player.getLocation().getPitch() + 90f) * Math.PI / 180);
                        // Yaw is negated so that yaw 0 points along +Z and yaw 90 along -X,
                        // matching the way the player faces.
                        double yaw = (player.getLocation().getYaw() * -1 * Math.PI / 180);
                        Vector v = player.getVelocity();
                        // X and Z move 1/sensitivity of the way toward their targets on each run,
                        // while Y is set outright; with sensitivity 4, X at 0 and a target of 1, X
                        // becomes 0.25.
                        v.setX(v.getX() + ((GliderMain.vel * Math.sin(yaw) * Math.sin(pitch)) - v.getX()) / GliderMain.sensitivity);
                        v.setY(GliderMain.vel * Math.cos(pitch));
                        v.setZ(v.getZ() + ((GliderMain.vel * Math.cos(yaw) * Math.sin(pitch)) - v.getZ()) / GliderMain.sensitivity);
                        // Scales the whole vector by 1.2 until its squared length reaches 0.1 (a
                        // speed of about 0.32).
                        while (Math.pow(v.getX(), 2) + Math.pow(v.getY(), 2) + Math.pow(v.getZ(), 2) < 0.1) {
                            v.setX(v.getX() * 1.2);
                            v.setY(v.getY() * 1.2);
                            v.setZ(v.getZ() * 1.2);
                        }
                        player.setVelocity(v);

                    }
                }, 0, GliderMain.frequency);
            }
            else{
                // Manual variant: boosting needs the player to sprint while gliding, and fly turns
                // sprint off, so sprinting acts as the throttle.
                boostId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
                    public void run() {
                        if (player.isOnGround()) {
                            time += GliderMain.fuelRegenRate * GliderMain.frequency / 20;
                            if (time > timeMax) {
                                time = timeMax;
                            }
                            landed = true;
                        } else {
                            if (landed && GliderMain.autoActivate && player.getVelocity().getY() < GliderMain.activateVelocity) {
                                fly();
                                landed = false;
                            }
                        }
                        if (!player.isGliding() || !player.isSprinting() || player.isDead() || !(time > 0 && GliderMain.fuelLimit || !GliderMain.fuelLimit)) {
                            return;
                        }
                        if (time > 0) {
                            time -= (double) GliderMain.frequency / 20;
                            if (time < 0) {
                                time = 0;
                            }
                        }
                        // Uses pitch+85°, so a level look gives cos(85°) ≈ 0.087 and a slight
                        // climb instead of the auto variant's dip.
                        double pitch = ((player.getLocation().getPitch() + 85) * Math.PI / 180);
                        double yaw = (player.getLocation().getYaw() * -1 * Math.PI / 180);
                        Vector v = player.getVelocity();
                        v.setX(v.getX() + ((GliderMain.vel * Math.sin(yaw) * Math.sin(pitch)) - v.getX()) / GliderMain.sensitivity);
                        v.setY(GliderMain.vel * Math.cos(pitch));
                        v.setZ(v.getZ() + ((GliderMain.vel * Math.cos(yaw) * Math.sin(pitch)) - v.getZ()) / GliderMain.sensitivity);
                        while (Math.pow(v.getX(), 2) + Math.pow(v.getY(), 2) + Math.pow(v.getZ(), 2) < 0.1) {
                            v.setX(v.getX() * 1.2);
                            v.setY(v.getY() * 1.2);
                            v.setZ(v.getZ() * 1.2);
                        }
                        player.setVelocity(v);
                    }
                }, 0, GliderMain.frequency);
            }
        }
        // Runs only when fuel is limited; below max it passes the remaining fraction and whole
        // seconds, so 3.5 of 10 gives 0.35 and 3.
        if(gaugeId == -1 && GliderMain.fuelGauge && GliderMain.fuelLimit) {
           gaugeId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
                public void run(){
                    if (time < timeMax) {
                        GliderMain.experienceBar.xp(player, (float) (time / timeMax), (int) time, false);
                    } else {
                        GliderMain.experienceBar.xp(player, 0, 0, true);
                    }
                }
            }, 0, GliderMain.frequency);
        }
        // Runs every tick; a player with no chosen particle gets no trail even while gliding.
        if(trailId == -1 && GliderMain.elytraParticles){
            trailId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
                public void run(){
                    if(GliderMain.permanentParticles || (player.isSprinting() && time > 0)){
                        if(player.isGliding()){
                            if(trailType != null){
                                player.spawnParticle(trailType, player.getLocation(), GliderMain.particleStrength);
                            }
                        }
                    }
                }
            }, 0, 1);
        }
        // Every 5 ticks, writes -1 into a worn elytra's durability value.
        if(repairId == -1 && GliderMain.elytraRepair){
            repairId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
                public void run(){
                    if(player.getInventory().getChestplate() != null && player.getInventory().getChestplate().getType() == Material.ELYTRA) {
                        player.getInventory().getChestplate().setDurability((short) -1);
                    }
                }
            }, 0, 5);
        }
    }
    public void deactivate(){
        if(boostId != -1){
            Bukkit.getScheduler().cancelTask(boostId);
            boostId=-1;
        }
        if(gaugeId != -1){
            Bukkit.getScheduler().cancelTask(gaugeId);
            gaugeId=-1;
        }
        if(trailId != -1){
            Bukkit.getScheduler().cancelTask(trailId);
            trailId=-1;
        }
        if(repairId != -1){
            Bukkit.getScheduler().cancelTask(repairId);
            repairId= -1;
        }
        courseDisable();
    }
    public void damage(){
        // Only the first hit of a grounded period ends the glide. Later hits cancel and reschedule
        // the pending reenable, so the delay counts from the latest hit.
        if(flight){
            flight = false;
            player.setGliding(false);
        }
        if(damageId!=-1){
            Bukkit.getScheduler().cancelTask(damageId);
        }
        // The delay is damagedTime seconds × 20 ticks, and reenable runs on the server thread.
        damageId = Bukkit.getScheduler().scheduleSyncDelayedTask(GliderListener.that, new Runnable() {
            public void run() {
                reenable();
            }
        }, (long) (GliderMain.damagedTime * 20));
    }
    public void reenable(){
        // Also sets landed so that auto-activation can fire on the next fall, and clears damageId
        // so damage does not cancel a finished task.
        flight=true;
        landed=true;
        damageId=-1;
    }
    public void fly(){
        // Turns sprint off as gliding starts, so the manual booster needs the player to sprint
        // again. During a course it also marks the run as started.
        if(flight) {
            player.setGliding(true);
            player.setSprinting(false);
            if(playing){
                started = true;
            }
        }
    }
    public void startCourse(Course course){
        // The teleport happens before playing and spawning change, so onTp checks it against any
        // course already running. If that course's spawn was far away, onTp disables the old
        // course, which clears playingId so a new task is scheduled here.
        player.teleport(course.spawn);
        name = course.name;
        spawning = course.spawn;
        // This is the course's own list object, so edits made to the course are seen by a player
        // who is running it.
        checkpoints = course.checkpoints;
        timeMax = course.courseFuelLimit;
        time = course.courseFuelLimit;
        playing = true;
        started = false;
        if(playingId == -1) {
            playingId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
                public void run() {
                    // With no checkpoints this test fails, so the task does nothing.
                    if (position < checkpoints.size()) {
                        if (player.isGliding()) {
                            started = true;
                        }
                        if (player.isOnGround()&&started) {
                            resetCourse();
                        }
                        // Checkpoints were stored as block locations, so the player's block
                        // location is compared. Passing the second of three sets position to 2 and
                        // reports 2 out of 3.
                        if (checkpoints.get(position).contains(player.getLocation().getBlock().getLocation())&&started) {
                            position++;
                            player.sendMessage("passed checkpoint " + position + " out of " + checkpoints.size());
                            // After the last checkpoint the player is sent away, and courseDisable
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
            }, 0, 1);
        }
    }
    public void resetCourse(){
        // Does nothing outside a course. The teleport lands exactly on spawning, so onTp keeps the
        // course running.
        if(playing) {
            player.teleport(spawning);
            started = false;
            time = timeMax;
            position = 0;
        }
    }
    /**
     * Restores the default fuel and clears course state; the tasks started by activate keep
     * running.
     */
    public void courseDisable(){
        if(playingId != -1) {
            Bukkit.getScheduler().cancelTask(playingId);
            playingId = -1;
        }
        position = 0;
        timeMax = GliderMain.fuelTimer;
        time= GliderMain.fuelTimer;
        playing = false;
        started = false;
        name = "";
    }
}
