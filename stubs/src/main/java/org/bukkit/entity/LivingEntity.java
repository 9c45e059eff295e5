// Stand-in for the Bukkit server (stubs/), not part of the plugins: an entity with health.
package org.bukkit.entity;

public abstract class LivingEntity extends Entity {
	/** Fires an EntityDamageEvent; health drops unless it is cancelled. */
	public abstract void damage(double amount, Entity source);
}
