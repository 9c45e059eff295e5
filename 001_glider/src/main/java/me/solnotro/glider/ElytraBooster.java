/*
 * Runs one player's powered elytra flight with repeating sync tasks and one delayed task. activate
 * starts a boost task: while the player glides it steers velocity toward the look direction and
 * burns fuel in time, and on the ground it refills time. It can also start a jump-boost task and a
 * task that shows time on the experience bar. deactivate cancels the repeating tasks, and damage
 * switches flight off until reenable runs. Each task id uses -1 for "not scheduled", so repeated
 * activate or deactivate calls neither add nor re-cancel tasks.
 */
package me.solnotro.glider;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class ElytraBooster {
	private Player player;
	private int id = -1;
	private int jumpId = -1;
	/**
	 * Remaining fuel in seconds, starting full from fuelTimer, so settings must be loaded before a
	 * booster is built; the tasks keep it between 0 and fuelTimer.
	 */
	public double time = GliderMain.fuelTimer;
	private int gaugeId = -1;

	public ElytraBooster(Player p) {
		player = p;
	}

	/**
	 * False after a recent hit; damage clears it and reenable sets it again.
	 */
	public boolean flight = true;
	private int damageId = -1;

	public void activate() {
		if (id == -1) {
			// Auto mode boosts whenever the player glides; the else branch also needs sneaking and
			// aims with a different pitch offset.
			if (GliderMain.autoBooster) {
				id = GliderListener.that.getServer().getScheduler()
						.scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
							@SuppressWarnings("deprecation")
							public void run() {
								if (player.isGliding() && !player.isDead()
										&& ((time > 0 && GliderMain.fuelLimit) || !GliderMain.fuelLimit)) {
									if (time > 0) {
										// Each run spends frequency/20 seconds: with frequency 4
										// that is 0.2 per run, so 20 seconds of fuel last 100
										// runs. Without fuelLimit, time still drains but never
										// stops the boost.
										time -= GliderMain.frequency / 20d;
										if (time < 0) {
											time = 0;
										}
									}
									// Bukkit pitch runs from -90 (up) to 90 (down), so this is the
									// angle from straight up plus 0.1 rad. In level flight it is
									// about 1.671 rad, so at vel 0.8 Y is about -0.08 and
									// horizontal speed is about 0.80.
									double pitch = 0.1
											+ (player.getLocation().getPitch() + 90f)
												* Math.PI / 180d;
									double yaw = player.getLocation().getYaw() * -1f * Math.PI
													/ 180d;
									Vector v = player.getVelocity();

									// Horizontal parts move one eighth of the way to the target on
									// each run, so 0 toward 0.8 becomes 0.1; Y is set outright.
									v.setX(v.getX() + (GliderMain.vel * Math.sin(yaw) * Math
											.sin(pitch) - v.getX()) / 8);
									v.setY(GliderMain.vel * Math.cos(pitch));
									v.setZ(v.getZ() + (GliderMain.vel * Math.cos(yaw) * Math
											.sin(pitch) - v.getZ()) / 8);
									player.setVelocity(v);
								} else if (player.isOnGround()) {
									// Refill happens only on the ground when not boosting: 2 × 4 /
									// 20 = 0.4 per run, so going from empty to 20 takes 50 runs.
									time += (GliderMain.fuelRegenRate * GliderMain.frequency / 20d);
									if (time > GliderMain.fuelTimer) {
										time = (GliderMain.fuelTimer);
									}
								}
								if (GliderMain.elytraRepair
										&& player.getInventory().getChestplate() != null
										&& player.getInventory().getChestplate().getType() == Material.ELYTRA) {
									player.getInventory().getChestplate()
											.setDurability((short) -1);
								}
							}
						}, 0L, GliderMain.frequency);
			} else {
				id = GliderListener.that.getServer().getScheduler()
						.scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
							@SuppressWarnings("deprecation")
							public void run() {
								if (player.isGliding() && player.isSneaking() && !player.isDead()
										&& ((time > 0 && GliderMain.fuelLimit) || !GliderMain.fuelLimit)) {
									if (time > 0) {
										time -= GliderMain.frequency / 20d;
										if (time < 0) {
											time = 0;
										}
									}
									// Here the offset is 85 degrees, so level flight gives 85
									// degrees and Y is about +0.07 at vel 0.8.
									double pitch = (player.getLocation().getPitch() + 85) * Math.PI
											/ 180d;
									double yaw = player.getLocation().getYaw() * -1 * Math.PI / 180d;
									Vector v = player.getVelocity();
									v.setX(v.getX() + (GliderMain.vel * Math.sin(yaw) * Math
											.sin(pitch) - v.getX()) / 8);
									v.setY(GliderMain.vel * Math.cos(pitch));
									v.setZ(v.getZ() + (GliderMain.vel * Math.cos(yaw) * Math
											.sin(pitch) - v.getZ()) / 8);
									player.setVelocity(v);
								} else if (player.isOnGround()) {
									time += (GliderMain.fuelRegenRate * GliderMain.frequency / 20d);
									if (time > GliderMain.fuelTimer) {
										time = (GliderMain.fuelTimer);
									}
								}
								if (GliderMain.elytraRepair
										&& player.getInventory().getChestplate() != null
										&& player.getInventory().getChestplate().getType() == Material.ELYTRA) {
									player.getInventory().getChestplate()
											.setDurability((short) -1);
								}
							}
						}, 0L, GliderMain.frequency);
			}

		}
		if (jumpId == -1 && GliderMain.jumpBoost) {
			jumpId = GliderListener.that.getServer().getScheduler()
					.scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
						public void run() {
							// Each booster's task gives every online player jump boost with
							// amplifier 1 for 1200 ticks, renewed on each run.
							for (Player p : Bukkit.getOnlinePlayers()) {
								p.addPotionEffect(new PotionEffect(
										PotionEffectType.JUMP, 1200, 1), true);
							}
						}
					}, 0L, GliderMain.frequency);
		}
		if (gaugeId == -1 && GliderMain.fuelGauge) {
			gaugeId = GliderListener.that.getServer().getScheduler()
					.scheduleSyncRepeatingTask(GliderListener.that, new Runnable() {
						public void run() {
							// The bar shows the fuel fraction and the level shows whole seconds:
							// time 13.7 of 20 gives a bar of 0.685 and level 13.
							player.setExp((float) (time / GliderMain.fuelTimer));
							player.setLevel((int) (time));
						}
					}, 0L, GliderMain.frequency);
		}
	}

	public void deactivate() {
		if (id != -1) {
			Bukkit.getScheduler().cancelTask(id);
			id = -1;
		}
		if (jumpId != -1) {
			Bukkit.getScheduler().cancelTask(jumpId);
			jumpId = -1;
		}
		if (gaugeId != -1) {
			Bukkit.getScheduler().cancelTask(gaugeId);
			gaugeId = -1;
		}
	}

	/**
	 * Each call cancels any pending reenable and restarts the wait, so repeated hits keep flight
	 * off until damageTimer seconds pass without one; 0.5 seconds is 10 ticks.
	 */
	public void damage() {
		if (flight) {
			flight = false;
			player.setGliding(false);
		}
		if (damageId != -1) {
			Bukkit.getScheduler().cancelTask(damageId);
		}
		damageId = Bukkit.getScheduler().scheduleSyncDelayedTask(
				GliderListener.that, new Runnable() {
					public void run() {
						reenable();
					}
				}, (long) (GliderMain.damageTimer * 20));
	}

	/**
	 * Clearing damageId stops the next damage call from cancelling a task that has already run.
	 */
	public void reenable() {
		flight = true;
		damageId = -1;
	}
}
