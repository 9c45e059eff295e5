// Stand-in for the Bukkit server (stubs/), not part of the plugins: an entity starts or stops gliding.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityToggleGlideEvent extends Event {
	private final Entity entity;
	private final boolean gliding;

	public EntityToggleGlideEvent(Entity entity, boolean gliding) {
		this.entity = entity;
		this.gliding = gliding;
	}

	public Entity getEntity() {
		return entity;
	}

	/** The new state. */
	public boolean isGliding() {
		return gliding;
	}
}
