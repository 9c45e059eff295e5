/*
 * Connects server events to each player's ElytraBooster, looked up in GliderMain.gliders by
 * player. The constructor registers the listener and stores the plugin in the static field that
 * ElytraBooster uses for all its scheduling. Join, kick and quit hand the player to
 * GliderMain.materialize or dematerialize. Sneaking toggles or launches gliding, sprint toggles
 * are blocked in auto mode, damage is scaled and can start the flight lockout, and inventory
 * clicks open a particle selector and set the trail type.
 */
package me.solnotro.glider;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class GliderListener implements Listener {
	
	/**
	 * Plugin used for every scheduler call in the package. The constructor sets it, so it stays
	 * null until a listener has been built.
	 */
	public static Plugin that;

	public GliderListener(GliderMain plugin){
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		that = plugin;
	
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
		final Player player = event.getPlayer();
		// Acts only when sneaking starts while an elytra is worn. A glide is stopped, and a player
		// in the air is asked to fly.
		if(player.getInventory().getChestplate() != null && player.getInventory().getChestplate().getType() == Material.ELYTRA && event.isSneaking()){
			if(player.isGliding()){
				player.setGliding(false);
			}
			else if(!player.isOnGround()){
				GliderMain.gliders.get(player).fly();
			}
			// Looking more than 25° up from the ground launches the player along the look
			// direction at vel, without smoothing: a pitch of -60 gives 30°, so 0.866 of vel goes
			// up and 0.5 ahead. landed is cleared first, and fly is called 4 ticks later.
			if(GliderMain.autoLaunch && player.isOnGround() && player.getLocation().getPitch() < -25){
				GliderMain.gliders.get(player).landed = false;
				double pitch = (player.getLocation().getPitch()+90)*Math.PI/180;
				double yaw = player.getLocation().getYaw()*(-1)*Math.PI/180;
				Vector v = player.getVelocity();
				v.setX(GliderMain.vel*Math.sin(yaw)*Math.sin(pitch));
				v.setY(GliderMain.vel*Math.cos(pitch));
				v.setZ(GliderMain.vel*Math.cos(yaw)*Math.sin(pitch));
				player.setVelocity(v);
				Bukkit.getScheduler().runTaskLater(that, new Runnable(){
					public void run(){
						GliderMain.gliders.get(player).fly();
					}
				}, 4);
			}
		}
	}
	
	@EventHandler
	public void sprintToggle(PlayerToggleSprintEvent event){
		final Player player = event.getPlayer();
		// While gliding in auto mode, the sprint state is left unchanged, since the boost task
		// sets sprinting itself.
		if(GliderMain.autoBooster && player.isGliding()){
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void hit(EntityDamageEvent event){
		if(event.getEntity() instanceof Player){
			Player player = (Player)event.getEntity();
			// Wall hits are scaled by wallImpactMultiplier and, if wallImpactToggle is set, start
			// the lockout.
			if(event.getCause() == DamageCause.FLY_INTO_WALL){
				event.setDamage(event.getDamage()*GliderMain.wallImpactMultiplier);
				if(GliderMain.wallImpactToggle){
					GliderMain.gliders.get(player).damage();
				}
			}
			if(event.getCause() == DamageCause.FALL){
				event.setDamage(event.getDamage()*GliderMain.fallDamageMultiplier);
			}
			// Checked for every cause after the scaling above, so a wall hit can call damage
			// twice, which only restarts the same lockout.
			if(GliderMain.otherDamageToggle && event.getDamage()>=GliderMain.damageRequired){
				GliderMain.gliders.get(player).damage();
			}
		}
	}
	
	@EventHandler
	public void particleSelection(InventoryClickEvent event){
		if(event.getWhoClicked() instanceof Player){
			Player player = (Player)event.getWhoClicked();
			if(GliderMain.elytraParticles){
				// Right-clicking an elytra item swaps the open inventory for the particle selector
				// and cancels the click.
				if(event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ELYTRA && event.isRightClick()){
					player.closeInventory();
					player.openInventory(GliderMain.particleSelector);
					event.setCancelled(true);
					player.getInventory().setChestplate(player.getInventory().getChestplate());
				}
				// The selector is recognised by its title, and any click in it is cancelled and
				// closes it. Item type ids choose the trail particle, one id sets it to null, and
				// other ids keep the current choice.
				if(event.getInventory() != null && "Particle selection".equals(event.getInventory().getName())){
					if(event.getCurrentItem() != null){
						switch(event.getCurrentItem().getTypeId()){
							case 84:
								GliderMain.gliders.get(player).trailType = Particle.NOTE;
								break;
							case 166:
								GliderMain.gliders.get(player).trailType = null;
								break;
							case 260:
								GliderMain.gliders.get(player).trailType = Particle.HEART;
								break;
							case 326:
								GliderMain.gliders.get(player).trailType = Particle.DRIP_WATER;
								break;
							case 327:
								GliderMain.gliders.get(player).trailType = Particle.DRIP_LAVA;
								break;
							case 331:
								GliderMain.gliders.get(player).trailType = Particle.REDSTONE;
								break;
							case 341:
								GliderMain.gliders.get(player).trailType = Particle.SLIME;
								break;
						}
					}
					player.closeInventory();
					event.setCancelled(true);
				}
			}
		}
	}
	
	
	
}
