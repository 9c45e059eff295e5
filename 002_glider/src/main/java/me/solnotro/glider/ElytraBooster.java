/*
 * Gives one player boosted elytra flight, a fuel budget, potion effects, a particle trail and
 * elytra repair, each driven by its own repeating scheduler task. activate starts whichever tasks
 * are not running yet, and deactivate cancels them. The tasks share mutable state: time is the
 * fuel, landed arms automatic take-off, flight blocks take-off while damaged, and trailType picks
 * the trail. damage, reenable and fly are called from GliderListener and from the boost task
 * itself, and damage uses a delayed task to end its lockout.
 */
package me.solnotro.glider;

import net.minecraft.server.v1_10_R1.PacketPlayOutExperience;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class ElytraBooster {
	private Player player;
	/**
	 * Scheduler task ids, where -1 means no task is running. activate starts a task only when its
	 * id is -1, and deactivate cancels the task and resets the id, so repeated calls never stack
	 * tasks.
	 */
	private int boostId = -1;
	private int effectId = -1;
	private int repairId = -1;
	private int trailId = -1;
	/**
	 * Particle drawn by the trail task. When it is null, nothing is drawn.
	 */
	public Particle trailType = null;
	/**
	 * Remaining fuel in seconds, kept between 0 and GliderMain.fuelTimer. Each boost run costs
	 * frequency/20 seconds, so with frequency 10 a run costs 0.5.
	 */
	public double time = GliderMain.fuelTimer;
	private PacketPlayOutExperience packet;
	private int gaugeId = -1;
	
	/**
	 * landed becomes true on touching ground and arms one automatic take-off. flight stays false
	 * during the damage lockout, and fly does nothing while it is false.
	 */
	public boolean landed = true;
	public boolean flight = true;
	private int damageId = -1;
	public ElytraBooster(Player player){
		this.player = player;
		// Initial experience packet, which the gauge task replaces before each send.
		packet = new PacketPlayOutExperience(0.2F, 0, 2);
	}
		
	public void activate(){
		// Starts the repeating boost, effect, fuel gauge, trail and repair tasks that are not running yet
		
		if(boostId == -1){
			// The auto variant needs no sprinting, forces sprinting on, and adds 0.1 rad to the
			// pitch angle. The other variant boosts only while the player sprints and uses an 85°
			// offset instead of 90°.
			if(GliderMain.autoBooster){
				boostId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable(){
					public void run(){
						if(player.isOnGround()){
							// On the ground, fuel refills at fuelRegenRate per second, scaled to
							// one run: a rate of 2 at frequency 10 adds 1.0, capped at fuelTimer.
							time += GliderMain.fuelRegenRate*GliderMain.frequency/20d;
							if(time > GliderMain.fuelTimer){time = GliderMain.fuelTimer;}
							landed = true;
						}
						else if(landed && GliderMain.autoActivate && player.getVelocity().getY() < GliderMain.activateVelocity){
							fly();
							landed = false;
						}
						// Boosts while the player glides and is alive, if fuel remains or the
						// limit is off. Without the limit, fuel still drains, but reaching 0 does
						// not stop the boost.
						if(player.isGliding() && !player.isDead() && ((time>0 && GliderMain.fuelLimit) || !GliderMain.fuelLimit)){
							player.setSprinting(true);
							if(time > 0){
								time -= GliderMain.frequency/20d;
								if(time < 0){time = 0;}
							}
							// Turns pitch into an angle measured from straight up. Looking level
							// (0°) gives 90° plus 0.1 rad, about 1.671 rad, so the cosine is about
							// -0.1 and the target dips slightly. Yaw is negated, so yaw 0 aims
							// along +Z and yaw 90 along -X.
							double pitch = 0.1+(player.getLocation().getPitch()+90)*Math.PI/180;
							double yaw = player.getLocation().getYaw()*(-1)*Math.PI/180;
							Vector v = player.getVelocity();
							// Horizontal speed moves 1/sensitivity of the way toward the target
							// each run: with sensitivity 4, x at 0 and a target of 2, x becomes
							// 0.5. Vertical speed is set outright.
							v.setX(v.getX() + (GliderMain.vel*Math.sin(yaw)*Math.sin(pitch) - v.getX())/GliderMain.sensitivity);
							v.setY(GliderMain.vel*Math.cos(pitch));
							v.setZ(v.getZ() + (GliderMain.vel*Math.cos(yaw)*Math.sin(pitch) - v.getZ())/GliderMain.sensitivity);
							// Scales the whole vector by 1.2 until its squared length reaches 0.1,
							// which is a speed of about 0.32.
							while(Math.pow(v.getX(),2) + Math.pow(v.getY(),2) + Math.pow(v.getZ(),2) < .1){
								v.setX(v.getX()*1.2);
								v.setY(v.getY()*1.2);
								v.setZ(v.getZ()*1.2);
							}
							player.setVelocity(v);
						}
					}
				}, 0L, GliderMain.frequency);
			}
			else{
				boostId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable(){
					public void run(){
						if(player.isOnGround()){
							time += GliderMain.fuelRegenRate*GliderMain.frequency/20d;
							if(time > GliderMain.fuelTimer){time = GliderMain.fuelTimer;}
							landed = true;
						}
						else if(landed && GliderMain.autoActivate && player.getVelocity().getY() < GliderMain.activateVelocity){
							fly();
							landed = false;
						}
						if(player.isGliding() && player.isSprinting() && !player.isDead() && ((time>0 && GliderMain.fuelLimit) || !GliderMain.fuelLimit)){
							if(time > 0){
								time -= GliderMain.frequency/20d;
								if(time < 0){time = 0;}
							}
							// With 85° in place of 90°, looking level gives cos(85°), about 0.087
							// times vel, so the target climbs slightly.
							double pitch = (player.getLocation().getPitch()+85)*Math.PI/180;
							double yaw = player.getLocation().getYaw()*(-1)*Math.PI/180;
							Vector v = player.getVelocity();
							v.setX(v.getX() + (GliderMain.vel*Math.sin(yaw)*Math.sin(pitch) - v.getX())/GliderMain.sensitivity);
							v.setY(GliderMain.vel*Math.cos(pitch));
							v.setZ(v.getZ() + (GliderMain.vel*Math.cos(yaw)*Math.sin(pitch) - v.getZ())/GliderMain.sensitivity);
							while(Math.pow(v.getX(),2) + Math.pow(v.getY(),2) + Math.pow(v.getZ(),2) < .1){
								v.setX(v.getX()*1.2);
								v.setY(v.getY()*1.2);
								v.setZ(v.getZ()*1.2);
							}
							player.setVelocity(v);
						}
					}
				}, 0L, GliderMain.frequency);
			}
		}
		
		// Starts only if some effect level is positive. Levels count from 1, so level 1 becomes
		// amplifier 0. Each effect lasts 1200 ticks and is forced again every frequency ticks, so
		// it stays on while an elytra is worn.
		if(effectId == -1 && (GliderMain.effectJumpBoost>0 || GliderMain.effectSaturation>0 || GliderMain.effectSpeed>0 || GliderMain.effectRegeneration>0)){
			effectId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable(){
				public void run(){
					if(player.getInventory().getChestplate() != null && player.getInventory().getChestplate().getType() == Material.ELYTRA){
						if(GliderMain.effectJumpBoost>0){player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 1200, GliderMain.effectJumpBoost-1), true);}
						if(GliderMain.effectSaturation>0){player.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, 1200, GliderMain.effectSaturation-1), true);}
						if(GliderMain.effectSpeed>0){player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1200, GliderMain.effectSpeed-1), true);}
						if(GliderMain.effectRegeneration>0){player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 1200, GliderMain.effectRegeneration-1), true);}
					}
				}
			}, 0L, GliderMain.frequency);
		}
		
		if(gaugeId == -1 && GliderMain.fuelGauge && GliderMain.fuelLimit){
			gaugeId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable(){
				public void run(){
					// Shows the remaining fuel in the experience bar, or the real experience when the tank is full
					if(time<GliderMain.fuelTimer){
						// The bar shows the fraction of fuel left and the level number shows whole
						// seconds: time 15 of fuelTimer 30 gives a half bar and level 15.
						packet = new PacketPlayOutExperience((float) (time/GliderMain.fuelTimer), 0, (int)time);
					}
					else{
						packet = new PacketPlayOutExperience(player.getExp(), 0, player.getLevel());
					}
					((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
				}
			}, 0L, GliderMain.frequency);
		}
		
		if(trailId == -1 && GliderMain.elytraParticles){
			// Runs every tick rather than every frequency ticks. It draws only while gliding,
			// either always if permanentParticles is set or while sprinting with fuel left.
			trailId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable(){
				public void run(){
					if((GliderMain.permanentParticles || (player.isSprinting() && time>0)) && player.isGliding() && trailType!=null){
						player.spawnParticle(trailType, player.getLocation(), GliderMain.particleStrength);
					}
				}
			}, 0L, 1L);
		}
		
		if(repairId == -1 && GliderMain.elytraRepair){
			repairId = GliderListener.that.getServer().getScheduler().scheduleSyncRepeatingTask(GliderListener.that, new Runnable(){
				public void run(){
					if(player.getInventory().getChestplate() != null && player.getInventory().getChestplate().getType() == Material.ELYTRA){
						player.getInventory().getChestplate().setDurability((short)-1);
					}
				}
			}, 0L, 5L);
		}
		
		
	}
	
	/**
	 * Cancels each running repeating task and sets its id back to -1 so that activate can start it
	 * again.
	 */
	public void deactivate(){
		if(boostId != -1){
			Bukkit.getScheduler().cancelTask(boostId);
			boostId = -1;
		}
		if(effectId != -1){
			Bukkit.getScheduler().cancelTask(effectId);
			effectId = -1;
		}
		if(gaugeId != -1){
			Bukkit.getScheduler().cancelTask(gaugeId);
			gaugeId = -1;
		}
		if(trailId != -1){
			Bukkit.getScheduler().cancelTask(trailId);
			trailId = -1;
		}
		if(repairId != -1){
			Bukkit.getScheduler().cancelTask(repairId);
			repairId = -1;
		}
	}
	
	/**
	 * Starts or restarts the damage lockout. Gliding ends and flight is cleared, and any pending
	 * reenable is cancelled and rescheduled, so the lockout ends damagedTime seconds after the
	 * latest hit (1.5 s gives 30 ticks).
	 */
	public void damage(){
		if(flight){
			flight = false;
			player.setGliding(false);
		}
		if(damageId != -1){
			Bukkit.getScheduler().cancelTask(damageId);
		}
		damageId = Bukkit.getScheduler().scheduleSyncDelayedTask(GliderListener.that, new Runnable(){
			public void run(){
				reenable();
			}
		}, (long) (GliderMain.damagedTime*20));
	}
	
	/**
	 * Ends the lockout and also sets landed, so automatic take-off can fire again without touching
	 * the ground first.
	 */
	public void reenable(){
		flight = true;
		landed = true;
		damageId = -1;
	}
	
	/**
	 * Does nothing during the lockout. It clears sprinting, so the manual boost waits until the
	 * player sprints again, while the auto boost task sets sprinting back on by itself.
	 */
	public void fly(){
		if(flight){
			player.setGliding(true);
			player.setSprinting(false);
		}
	}
	
}
