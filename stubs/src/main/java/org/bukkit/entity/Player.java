// Stand-in for the Bukkit server (stubs/), not part of the plugins: a player. Each version's CraftPlayer is one; getHandle()
// stands for the server's own player object, with its client connection. The public fields
// are the state that the console lines set and status prints.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.PlayerConnection;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	public final PlayerConnection playerConnection = new PlayerConnection(this);
	public final PlayerInventory inventory = new PlayerInventory();
	public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	public Location location;
	public Vector velocity = new Vector(0, 0, 0);
	public boolean online, op, gliding, sneaking, sprinting, onGround = true;
	public double health = 20;
	public float exp, clientBar;
	public int level, clientLevel;
	/** The menu open over the player's own inventory, or null. */
	public Inventory open;
	/** The item held on the cursor while moving items in a view. */
	public ItemStack cursor;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Player getHandle() {
		return this;
	}

	@Override
	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector v) {
		velocity = v.clone();
	}

	public boolean isGliding() {
		return gliding;
	}

	public void setGliding(boolean gliding) {
		this.gliding = gliding;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public boolean isSprinting() {
		return sprinting;
	}

	public void setSprinting(boolean sprinting) {
		this.sprinting = sprinting;
	}

	public boolean isOnGround() {
		return onGround;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public boolean isOp() {
		return op;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		effects.put(effect.getType(), effect);
		return true;
	}

	/** The real XP bar, a fraction; the client is sent it too. */
	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		this.exp = clientBar = exp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = clientLevel = level;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	public void playSound(Location l, Sound sound, float volume, float pitch) {
		Bukkit.getServer().print("sound " + name + " " + sound);
	}

	public void spawnParticle(Particle particle, Location l, int count) {
		getWorld().spawnParticle(particle, l, count);
	}

	public void openInventory(Inventory inventory) {
		open = inventory;
	}

	public void closeInventory() {
		open = null;
	}

	/** Fires a PlayerTeleportEvent and moves unless it is cancelled. */
	public boolean teleport(Location to) {
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, to.clone());
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		location = to.clone();
		Bukkit.getServer().print(name + " teleported to " + location);
		return true;
	}

	/** The first block the ray from the eyes meets that is not transparent (null: only air is). */
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		Location eye = getLocation().add(0, 1.62, 0);
		Vector d = eye.getDirection().multiply(0.05);
		Block b = eye.getBlock();
		for (int i = 0; i <= maxDistance * 20; i++, eye.add(d)) {
			b = eye.getBlock();
			if (transparent == null ? b.getType() != Material.AIR : !transparent.contains(b.getType())) {
				break;
			}
		}
		return b;
	}

	@Override
	public void damage(double amount, Entity source) {
		hurt(DamageCause.ENTITY_ATTACK, amount);
	}

	/** Fires an EntityDamageEvent; unless it is cancelled, health drops by its damage. */
	public EntityDamageEvent hurt(DamageCause cause, double amount) {
		EntityDamageEvent event = new EntityDamageEvent(this, cause, amount);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			health = Math.max(0, health - event.getDamage());
		}
		return event;
	}
}
