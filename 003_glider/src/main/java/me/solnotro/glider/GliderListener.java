/*
 * Routes Bukkit events to the per-player ElytraBooster objects kept in GliderMain.gliders. The
 * constructor registers the listener and stores the plugin in the static field that, which
 * ElytraBooster uses to schedule every task, so the listener must exist before any booster is
 * activated. Sneaking starts, stops or launches a glide. Damage is scaled, or becomes a course
 * reset or a temporary grounding. Inventory clicks pick the trail particle, and teleports far from
 * a course spawn end the course.
 */
package me.solnotro.glider;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class GliderListener implements Listener {
    public static Plugin that;
    public GliderListener(GliderMain plugin){
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        that = plugin;
    }
    /**
     * Creates a booster on first use, so after this call the map holds one for the player.
     */
    public ElytraBooster elytraBoosterGetter(Player player){
        if(!GliderMain.gliders.containsKey(player)){
            GliderMain.gliders.put(player,new ElytraBooster(player));
        }
        return GliderMain.gliders.get(player);
    }
    @EventHandler
    public void onConnect(PlayerJoinEvent event){
        GliderMain.materialize(event.getPlayer());
    }
    @EventHandler
    public void onKick(PlayerKickEvent event){
        GliderMain.dematerialize(event.getPlayer());
    }
    @EventHandler
    public void onDisconnect(PlayerQuitEvent event){
        GliderMain.dematerialize(event.getPlayer());
    }
    @EventHandler
    public void toggleFlight(PlayerToggleSneakEvent event){
        Player player = event.getPlayer();
        final ElytraBooster elytra = elytraBoosterGetter(player);
        // Acts only when sneak is pressed, not when it is released, and only while an elytra is
        // worn.
        if(player.getInventory().getChestplate()!=null && player.getInventory().getChestplate().getType() == Material.ELYTRA && event.isSneaking()){
            if(player.isGliding()){
                player.setGliding(false);
            }
            else if(!player.isOnGround()) {
                elytra.fly();
            }
            // Pitch below -25 means looking more than 25° above level. The launch sets full
            // velocity along the look, with no smoothing; at pitch -45 the angle is 45°, so about
            // 0.71·vel goes up and 0.71·vel goes forward.
            if(GliderMain.autoLaunch&&player.isOnGround()&&player.getLocation().getPitch()<-25){
                // Clears landed, which the boost task's auto-activation needs to be true before it
                // calls fly.
                GliderMain.gliders.get(player).landed=false;
                double pitch = ((player.getLocation().getPitch() + 90) * Math.PI / 180);
                double yaw = (player.getLocation().getYaw() * -1 * Math.PI / 180);
                Vector v = player.getVelocity();
                v.setX(GliderMain.vel * Math.sin(yaw) * Math.sin(pitch));
                v.setY(GliderMain.vel * Math.cos(pitch));
                v.setZ(GliderMain.vel * Math.cos(yaw) * Math.sin(pitch));
                player.setVelocity(v);
                // Gliding starts 4 ticks later, after the launch velocity has pushed the player
                // off the ground, not in the same tick.
                Bukkit.getScheduler().runTaskLater(that, new Runnable() {
                    public void run() {
                        elytra.fly();
                    }
                }, 4);
            }
        }
    }
    @EventHandler
    public void sprintToggle(PlayerToggleSprintEvent event){
        Player player = event.getPlayer();
        // The auto booster forces sprinting on with each run, so the player's own sprint toggles
        // are cancelled while gliding.
        if(GliderMain.autoBooster){
            if(player.isGliding()) {
                event.setCancelled(true);
            }
        }
    }
    @EventHandler
    public void hit(EntityDamageEvent event){
        if(event.getEntity() instanceof Player){
            Player player = (Player) event.getEntity();
            final ElytraBooster elytra = elytraBoosterGetter(player);
            // During a course, any damage sends the player back to spawn and is reduced to 0.
            if(elytra.playing){
                elytra.resetCourse();
                event.setDamage(0);
            }
            else{
                if(event.getCause() == EntityDamageEvent.DamageCause.FLY_INTO_WALL){
                    event.setDamage(event.getDamage()*GliderMain.wallImpactMultiplier);
                    if(GliderMain.wallImpactToggle){
                        elytra.damage();
                    }
                }
                else if(event.getCause() == EntityDamageEvent.DamageCause.FALL){
                    event.setDamage(event.getDamage()*GliderMain.fallDamageMultiplier);
                }
            }
            // Runs after both branches, using the possibly scaled damage. Course damage is now 0,
            // so this grounds a course player only when damageRequired is 0 or less. A wall hit
            // with both toggles on can call damage twice, which just restarts the timer.
            if(GliderMain.otherDamageToggle){
                if(event.getDamage() >= GliderMain.damageRequired){
                    GliderMain.gliders.get(player).damage();
                }
            }
        }
    }
    @EventHandler
    public void particleSelection(InventoryClickEvent event){
        if(event.getWhoClicked() instanceof  Player){
            Player player = (Player) event.getWhoClicked();
            ElytraBooster elytra = elytraBoosterGetter(player);
            if(GliderMain.elytraParticles) {
                // Right-clicking an elytra opens the selector and sets the worn chest item again.
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ELYTRA && event.isRightClick()) {
                    player.closeInventory();
                    player.openInventory(GliderMain.particleSelector);
                    event.setCancelled(true);
                    player.getInventory().setChestplate(player.getInventory().getChestplate());
                }
                // Any click in the selector window is cancelled and closes it, so its items cannot
                // be taken out. Item ids without a case leave the current trail unchanged.
                if (event.getInventory() != null && "Particle selection".equals(event.getInventory().getName())) {
                    // A click outside the window has no current item.
                    if (event.getCurrentItem() != null) switch (event.getCurrentItem().getTypeId()) {
                        case 84:
                            elytra.trailType = Particle.NOTE;
                            break;
                        case 331:
                            elytra.trailType = Particle.REDSTONE;
                            break;
                        case 326:
                            elytra.trailType = Particle.DRIP_WATER;
                            break;
                        case 341:
                            elytra.trailType = Particle.SLIME;
                            break;
                        case 327:
                            elytra.trailType = Particle.DRIP_LAVA;
                            break;
                        case 166:
                            // Sets the trail to null, which the trail task treats as no particle.
                            elytra.trailType = null;
                            break;
                        case 260:
                            elytra.trailType = Particle.HEART;
                            break;
                        default:
                            break;
                    }
                    player.closeInventory();
                    event.setCancelled(true);
                }
            }
        }
    }
    @EventHandler
    public void onTp(PlayerTeleportEvent event){
        ElytraBooster elytra = elytraBoosterGetter(event.getPlayer());
        if(elytra.playing) {
            // Math.max minus Math.min is the absolute difference on each axis, and more than 4
            // blocks on any axis ends the course. With the spawn at x 100, a teleport to x 105
            // differs by 5 and ends the course, while resetCourse's teleport differs by 0.
            // Teleports into another world leave the course running.
            if (event.getTo().getWorld() == elytra.spawning.getWorld()) {
                if (Math.max(event.getTo().getX(), elytra.spawning.getX()) - (Math.min(event.getTo().getX(), elytra.spawning.getX())) > 4) {
                    elytra.courseDisable();
                    return;
                }
                if (Math.max(event.getTo().getY(), elytra.spawning.getY()) - (Math.min(event.getTo().getY(), elytra.spawning.getY())) > 4) {
                    elytra.courseDisable();
                    return;
                }
                if (Math.max(event.getTo().getZ(), elytra.spawning.getZ()) - (Math.min(event.getTo().getZ(), elytra.spawning.getZ())) > 4) {
                    elytra.courseDisable();
                    return;
                }
            }
        }
    }
}
