/*
 * Bukkit event listener that ties player actions to each player's ElytraBooster, fetched through
 * GliderMain. Sneaking switches gliding on or off or launches a player from the ground. Damage is
 * scaled and can wear the glider, and a teleport can end a course. Joins, deaths, inventory
 * clicks, dispensers and elytra use re-check the glider one tick later through
 * GliderMain.toggleGlider. With weapons enabled, hand swaps cycle fire modes and clicks fire
 * bullets or missiles gated by charge flags that scheduled tasks restore, while other handlers
 * block moving, dropping or off-hand use of the weapon.
 */
package me.solnotro.glider;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static me.solnotro.glider.GliderMain.*;

import me.solnotro.glider.ElytraBooster.fireType;
import me.solnotro.glider.updates.Update_v1_11_R1;
import me.solnotro.glider.weapon.Bullet;
import me.solnotro.glider.weapon.MissileLarge;
import me.solnotro.glider.weapon.MissileSmall;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.material.Dispenser;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/*
 * Catches events 
 */
public class GliderListener implements Listener {
	/**
	 * Owner of every task this class schedules; it is set only by the constructor, so the listener
	 * must be built before any handler runs.
	 */
	public static Plugin that;

	public GliderListener(GliderMain plugin) {
		// Registering here means building the listener is enough to start receiving all the
		// handlers below.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		that = plugin;
	}

	/*
	 * Even handler for toggling fly state. Server expects for sneak state, but
	 * what we want is to hold down sneak for flke
	 */
	@EventHandler
	public void toggleFlight(PlayerToggleSneakEvent event) {
		Player player = event.getPlayer();
		final ElytraBooster elytra = GliderMain.gliderGetter(player);
		// Only pressing sneak acts, since releasing it fires with isSneaking false, and only while
		// the glider is running.
		if (elytra.running && event.isSneaking()) {// Use as toggle
			// A gliding player stops gliding; an airborne player who is not gliding starts flying;
			// a grounded player falls through to the launch check.
			if (player.isGliding()) {
				player.setGliding(false);
			} else if (!player.isOnGround()) {
				elytra.fly();
			}
			// Auto launch needs the player on the ground and looking up more than 25 degrees, as
			// Minecraft pitch is negative when looking up; landed is cleared so the glider treats
			// the player as airborne.
			if (GliderMain.autoLaunch && player.isOnGround() && player.getLocation().getPitch() < -25) {
				GliderMain.gliders.get(player).landed = false;
				// Pitch runs from -90 to 90, so adding 90 gives the angle down from straight up,
				// in radians. Pitch -90 gives 0, so all of vel goes into Y; pitch -45 gives 45
				// degrees, splitting vel into about 0.707 up and 0.707 horizontal.
				double pitch = ((player.getLocation().getPitch() + 90) * Math.PI) / 180;
				// Yaw is negated so that sin gives X and cos gives Z; yaw 0 gives sin 0 and cos 1,
				// so the horizontal push goes entirely along positive Z.
				double yaw = ((player.getLocation().getYaw() * -1) * Math.PI) / 180;
				Vector v = player.getVelocity();
				v.setX(GliderMain.vel * Math.sin(yaw) * Math.sin(pitch));
				v.setY(GliderMain.vel * Math.cos(pitch));
				v.setZ(GliderMain.vel * Math.cos(yaw) * Math.sin(pitch));
				player.setVelocity(v);
				// Start flying a few ticks after the launch
				Bukkit.getScheduler().runTaskLater(that, new Runnable() {
					@Override
					public void run() {
						elytra.fly();
					}
				}, 4L);
			}
		}

	}

	/*
	 * Even handler for toggling sprint. Does not allow sprint if auto
	 * cruise/booster is enabled.
	 */
	@EventHandler
	public void sprintToggle(PlayerToggleSprintEvent event) {
		Player player = event.getPlayer();
		// While auto booster is on, sprint toggles are refused only during gliding; on foot sprint
		// works normally.
		if (autoBooster && player.isGliding())
			event.setCancelled(true);
	}

	/*
	 * Event handler for damage taken by players. Scales wall impact and fall
	 * damage and damages the glider.
	 */

	@EventHandler
	public void hit(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			ElytraBooster elytra = GliderMain.gliderGetter(player);
			// On a course any damage restarts the course and is reduced to zero instead of being
			// scaled.
			if (elytra.playing) {
				elytra.resetCourse();
				event.setDamage(0);
			} else if (event.getCause() == DamageCause.FLY_INTO_WALL) {
				// Wall impact damage is multiplied first; the glider is damaged here only if
				// wallImpactToggle is set.
				event.setDamage(event.getDamage() * wallImpactMultiplier);
				if (wallImpactToggle)
					elytra.damage();
			} else if (event.getCause() == DamageCause.FALL) {
				event.setDamage(event.getDamage() * fallDamageMultiplier);
			}
			// This check sees the already scaled damage: fall damage 10 with multiplier 0.5
			// becomes 5, which does not reach a damageRequired of 6. Course damage was set to 0,
			// so it passes only if damageRequired is 0 or below.
			if (otherDamageToggle && event.getDamage() >= damageRequired) {
				GliderMain.gliders.get(player).damage();
			}
		}
	}

	/*
	 * Handler for switching particle effect.
	 */
	@EventHandler
	public void particleSelection(InventoryClickEvent event) {
		if (event.getWhoClicked() instanceof Player) {
			Player player = (Player) event.getWhoClicked();
			ElytraBooster elytra = GliderMain.gliderGetter(player);
			// Right-clicking any elytra item, in any inventory, opens particleSelector instead of
			// moving the item.
			if (elytraParticles) {
				if (event.getCurrentItem() != null)
					if (event.getCurrentItem().getType() == Material.ELYTRA) {
						if (event.isRightClick()) {
							player.closeInventory();
							player.openInventory(particleSelector);
							event.setCancelled(true);
							// The worn chest item is set again after the cancelled click.
							player.getInventory().setChestplate(player.getInventory().getChestplate());
						}
					}
				if (event.getInventory() != null)
					if ("Particle selection".equals(event.getInventory().getName())) {
						if (event.getCurrentItem() != null) {
							// Numeric item type ids pick the trail particle and 166 clears it; an
							// unlisted id leaves the trail unchanged, but the inventory still
							// closes and the click is cancelled.
							switch (event.getCurrentItem().getTypeId()) {
							case 84:
								elytra.trailType = Particle.NOTE;
								break;
							case 166:
								elytra.trailType = null;
								break;
							case 331:
								elytra.trailType = Particle.REDSTONE;
								break;
							case 341:
								elytra.trailType = Particle.SLIME;
								break;
							case 326:
								elytra.trailType = Particle.DRIP_WATER;
								break;
							case 327:
								elytra.trailType = Particle.DRIP_LAVA;
								break;
							case 260:
								elytra.trailType = Particle.HEART;
								break;
							}
						}
						player.closeInventory();
						event.setCancelled(true);
					}
			}
		}
	}

	/*
	 * While on a course, this handler checks if the player was teleported more
	 * than a few blocks away from the spawn point and disables the course.
	 */
	@EventHandler
	public void onTp(PlayerTeleportEvent event) {
		ElytraBooster elytra = GliderMain.gliderGetter(event.getPlayer());
		if (elytra.playing) {
			// Only teleports within the spawn world are checked. For each axis, max minus min is
			// the absolute distance: spawn X 100 to X 105 gives 5, over 4, so the course ends,
			// while X 104 keeps it.
			if (event.getTo().getWorld() == elytra.spawning.getWorld()) {
				if (max(event.getTo().getX(), elytra.spawning.getX())
						- min(event.getTo().getX(), elytra.spawning.getX()) > 4)
					elytra.courseDisable();
				else if (max(event.getTo().getY(), elytra.spawning.getY())
						- min(event.getTo().getY(), elytra.spawning.getY()) > 4)
					elytra.courseDisable();
				else if (max(event.getTo().getZ(), elytra.spawning.getZ())
						- min(event.getTo().getZ(), elytra.spawning.getZ()) > 4)
					elytra.courseDisable();
			}
		}
	}

	/*
	 * Use Connect as a chance to add glider
	 */
	@EventHandler
	public void onConnect(PlayerJoinEvent event) {
		// toggleGlider decides on join whether the player gets a glider.
		GliderMain.toggleGlider(event.getPlayer());
	}

	@EventHandler
	public void onKick(PlayerKickEvent event) {
		// A kick and a quit both dematerialize the player's glider.
		GliderMain.dematerialize(event.getPlayer());
	}

	/*
	 * Use disconnect as a chance to remove glider
	 */
	@EventHandler
	public void onDisconnect(PlayerQuitEvent event) {
		GliderMain.dematerialize(event.getPlayer());
	}

	/*
	 * After any inventory click the glider state is checked again one tick
	 * later so we always have our elytra
	 */
	@EventHandler
	public void onEditInventory(InventoryClickEvent event) {
		if (event.getWhoClicked() instanceof Player) {
			final Player player = (Player) event.getWhoClicked();
			// The delay lets the click's inventory change take effect before the glider is
			// re-checked; this runs for every click by a player, including clicks other handlers
			// cancel.
			Bukkit.getScheduler().runTaskLater(that, new Runnable() {
				@Override
				public void run() {
					GliderMain.toggleGlider(player);
				}
			}, 1);
		}
	}

	/*
	 * On death we check one tick later to equip elytra.
	 */
	@EventHandler
	public void onDeathDrop(PlayerDeathEvent event) {
		final Player player = event.getEntity();
		// The task captures the player so the elytra check happens after death has been processed.
		Bukkit.getScheduler().runTaskLater(that, new Runnable() {
			@Override
			public void run() {
				GliderMain.toggleGlider(player);
			}
		}, 1);
	}

	/*
	 * Handles if an glider is dispensed. Will delay until one tick later so the
	 * dispense has time to process so we can add glider after.
	 */
	@EventHandler
	public void onDispenser(BlockDispenseEvent event) {
		if (event.getItem().getType() == Material.ELYTRA) {
			Block block = event.getBlock();
			if (block.getType() == Material.DISPENSER) {
				// The target is the block the dispenser faces, centred by adding 0.5 on X and Z;
				// players within 0.5 horizontally and 1 vertically of that point each get their
				// own delayed check. Other blocks that dispense are ignored.
				final Location position = block.getRelative(((Dispenser) block.getState().getData()).getFacing(), 1)
						.getLocation().add(0.5, 0, 0.5);
				for (final Entity en : position.getWorld().getNearbyEntities(position, 0.5, 1, 0.5)) {
					if (en instanceof Player) {
						Bukkit.getScheduler().runTaskLater(that, new Runnable() {
							@Override
							public void run() {
								GliderMain.toggleGlider((Player) en);
							}
						}, 1L);
					}
				}
			}
		}
	}

	/*
	 * PlayerUseItem handler just for elytras. Mainly used to equip elytra when
	 * right clicking on the ground as vanilla does
	 */
	@EventHandler
	public void onApplyItem(PlayerInteractEvent event) {
		if (event.getItem() != null) {
			// Both right-click actions count, so equipping from the air or against a block both
			// trigger the one-tick re-check.
			if (event.getItem().getType() == Material.ELYTRA
					&& (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
				final Player player = event.getPlayer();
				Bukkit.getScheduler().runTaskLater(that, new Runnable() {
					@Override
					public void run() {
						GliderMain.toggleGlider(player);
					}
				}, 1);
			}
		}
	}

	/*
	 * Handler to swap weapons/change weapons. Disabled unless enabled in config
	 * and only while the glider is running outside a course.
	 */
	@EventHandler
	public void onSwap(PlayerSwapHandItemsEvent event) {
		// Swaps are cancelled so the held items stay in place, and weaponState cycles primary to
		// secondary to teritary and back to primary, with updateWeapon refreshing the shown weapon
		// each time.
		if (weaponsActive) {
			Player player = event.getPlayer();
			ElytraBooster elytra = GliderMain.gliderGetter(player);
			if (elytra.running && !elytra.playing) {
				event.setCancelled(true);
				if (elytra.weaponState == fireType.primary) {
					elytra.weaponState = fireType.secondary;
					elytra.updateWeapon();
				} else if (elytra.weaponState == fireType.secondary) {
					elytra.weaponState = fireType.teritary;
					elytra.updateWeapon();
				} else if (elytra.weaponState == fireType.teritary) {
					elytra.weaponState = fireType.primary;
					elytra.updateWeapon();
				}
			}
		}
	}

	/*
	 * Handler for firing weapons. The interaction itself is canceled.
	 */
	@EventHandler
	public void onFire(PlayerInteractEvent event) {
		if (weaponsActive) {
			final Player player = event.getPlayer();
			ElytraBooster elytra = GliderMain.gliderGetter(player);
			// Only interactions while slot 0 is held are handled; while running they are always
			// cancelled, so slot 0 does nothing during a course.
			if (player.getInventory().getHeldItemSlot() == 0)
				if (elytra.running) {
					event.setCancelled(true);
					if (elytra.running && !elytra.playing) {

						if (elytra.weaponState == fireType.primary && elytra.primaryCharged) {
							// Bullets are staggered two ticks apart from tick 1: with
							// bulletPerShot 3 they spawn at ticks 1, 3 and 5, each created from
							// the player's position at that tick.
							for (int r = 0; r < bulletPerShot; r++) {
								Bukkit.getScheduler().runTaskLater(that, new Runnable() {
									@Override
									public void run() {
										weapons.add(new Bullet(player));
									}
								}, 1 + (r * 2));
							}
							// The charge flag stays false until the cooldown ends. Cooldowns are
							// seconds converted to ticks at 20 per second and truncated, so 1.5
							// becomes 30 ticks, counted from the click and not from the last
							// bullet.
							elytra.primaryCharged = false;
							elytra.updateWeapon();
							Bukkit.getScheduler().runTaskLater(that, new Runnable() {
								@Override
								public void run() {
									elytra.primaryCharged = true;
									elytra.updateWeapon();
								}
							}, (long) (bulletCooldown * 20));
						} else if (elytra.weaponState == fireType.secondary && elytra.secondaryCharged) {
							// The small missile uses its own charge flag and cooldown in the same
							// way, so modes recharge independently.
							weapons.add(new MissileSmall(event.getPlayer()));
							elytra.secondaryCharged = false;
							elytra.updateWeapon();
							Bukkit.getScheduler().runTaskLater(that, new Runnable() {
								@Override
								public void run() {
									elytra.secondaryCharged = true;
									elytra.updateWeapon();
								}
							}, (long) (missileSmallCooldown * 20));
						} else if (elytra.weaponState == fireType.teritary && elytra.tertiaryCharged) {
							// The large missile follows the same charge and cooldown pattern with
							// missileLargeCooldown.
							weapons.add(new MissileLarge(event.getPlayer()));
							elytra.tertiaryCharged = false;
							elytra.updateWeapon();
							Bukkit.getScheduler().runTaskLater(that, new Runnable() {
								@Override
								public void run() {
									elytra.tertiaryCharged = true;
									elytra.updateWeapon();
								}
							}, (long) (missileLargeCooldown * 20));
						}
					}
				}
		}
	}

	// Stop double hand
	@EventHandler
	public void onUseWeapon(PlayerInteractEvent event) {
		if (weaponsActive) {
			Player player = event.getPlayer();
			ElytraBooster elytra = GliderMain.gliderGetter(player);
			if (elytra.running && !elytra.playing) {
				// Bukkit can fire an interact event per hand, so off-hand ones are cancelled while
				// the glider runs outside a course.
				if (event.getHand() == EquipmentSlot.OFF_HAND) {
					event.setCancelled(true);
				}
			}
		}
	}

	// Remove weapon from inventory
	@EventHandler
	public void weaponRemove(InventoryClickEvent event) {
		if (weaponsActive) {
			if (event.getWhoClicked() instanceof Player) {
				Player player = (Player) event.getWhoClicked();
				ElytraBooster elytra = GliderMain.gliderGetter(player);
				if (elytra.running) {
					// Clicks on raw slots 45 and 36 are cancelled in any open view while the
					// glider runs.
					if (event.getRawSlot() == 45 || event.getRawSlot() == 36)
						event.setCancelled(true);
				}
			}
		}
	}

	// Drop weapon
	@EventHandler
	public void weaponDrop(PlayerDropItemEvent event) {
		Player player = event.getPlayer();
		ElytraBooster elytra = GliderMain.gliderGetter(player);
		// Dropping while slot 0 is held is refused while weapons are active and the glider runs.
		if (weaponsActive && player.getInventory().getHeldItemSlot() == 0 && elytra.running)
			event.setCancelled(true);
	}

	@EventHandler
	public void onUseBooster(PlayerInteractEvent event) {
		// A firework used while gliding is blocked only when fireworksDisabled is set and update
		// is an Update_v1_11_R1; otherwise it works as usual.
		if (event.getItem() != null) {
			if (event.getItem().getType() == Material.FIREWORK) {
				if (event.getPlayer().isGliding()) {
					if (update instanceof Update_v1_11_R1) {
						if (fireworksDisabled) {
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
}
