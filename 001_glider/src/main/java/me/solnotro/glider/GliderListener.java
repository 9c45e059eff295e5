/*
 * Connects server events to the boosters in GliderMain.gliders and to the static settings. Joins
 * and leaves start and stop boosters, sneaking toggles or launches flight, and any hit blocks
 * flight for a while. The constructor registers the listener and sets that, which ElytraBooster
 * uses to schedule its tasks, so it must run before any booster is activated.
 */
package me.solnotro.glider;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Routes player events to each player's ElytraBooster in GliderMain.gliders.
 */
public class GliderListener implements Listener {
	public static Plugin that;

	public GliderListener(GliderMain plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		that = plugin;
	}

	@EventHandler
	public void onConnect(PlayerJoinEvent event) {
		GliderMain.materialize(event.getPlayer());
	}

	@EventHandler
	public void onKick(PlayerKickEvent event) {
		GliderMain.dematerialize(event.getPlayer());
	}

	@EventHandler
	public void onDisconnect(PlayerQuitEvent event) {
		GliderMain.dematerialize(event.getPlayer());
	}

	@EventHandler
	public void toggleFlight(PlayerToggleSneakEvent event) {
		final Player player = event.getPlayer();
		// Acts only when a sneak starts, an elytra is worn and flight is not blocked by a recent
		// hit; the player must already have an entry in gliders.
		if (player.getInventory().getChestplate() != null
				&& player.getInventory().getChestplate().getType() ==
				Material.ELYTRA
				&& event.isSneaking()
				&& GliderMain.gliders.get(player).flight) {
			// With autoBooster, sneaking toggles gliding, but it only starts gliding in the air.
			if (GliderMain.autoBooster) {
				if (player.isGliding()) {
					player.setGliding(false);
				} else if (!player.isOnGround()) {
					player.setGliding(true);
				}
			}
			// Launches from the ground when the player looks more than 30 degrees up. Pitch -60 is
			// 30 degrees from vertical, so at vel 0.8 Y is about 0.69 and horizontal speed is 0.4,
			// set at once without smoothing.
			if (GliderMain.autoLaunch && !player.isGliding()
					&& player.isOnGround()
					&& player.getLocation().getPitch() < -30f) {
				double pitch = (player.getLocation().getPitch() + 90f)
						* Math.PI / 180d;
				double yaw = player.getLocation().getYaw() * -1f * Math.PI
						/ 180d;
				Vector v = player.getVelocity();

				v.setX(GliderMain.vel * Math.sin(yaw) * Math.sin(pitch));
				v.setY(GliderMain.vel * Math.cos(pitch));
				v.setZ(GliderMain.vel * Math.cos(yaw) * Math.sin(pitch));
				player.setVelocity(v);
				// Gliding starts 5 ticks later, after the launch has lifted the player off the
				// ground.
				Bukkit.getScheduler().runTaskLater(that, new Runnable() {
					public void run() {
						player.setGliding(true);
					}
				}, 5L);
			}
		}
	}

	@EventHandler
	public void hit(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			// Any damage to a player calls damage, whether or not they are flying.
			if (GliderMain.flightDamage) {
				GliderMain.gliders.get(player).damage();
			}
		}
	}

	@EventHandler
	public void damagedToggle(EntityToggleGlideEvent event) {
		// Only glide starts are cancelled, so a player can still stop gliding while flight is
		// false.
		if (event.getEntity() instanceof Player && event.isGliding()
				&& GliderMain.flightDamage &&
				!GliderMain.gliders.get((Player) event.getEntity()).flight) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void crafting(PlayerInteractEvent event) {
		// While the gauge uses the level and exp bar, clicks on anvils and enchanting tables are
		// cancelled.
		if (GliderMain.fuelGauge
				&& event.getClickedBlock() != null
				&& (event.getClickedBlock().getType() == Material.ANVIL || event
						.getClickedBlock().getType() == Material.ENCHANTMENT_TABLE)) {
			event.setCancelled(true);
		}
	}
}
