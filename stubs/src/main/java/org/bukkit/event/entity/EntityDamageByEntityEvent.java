// Stand-in for Bukkit's EntityDamageByEntityEvent; the stand-in server has no entities to fire it for.
package org.bukkit.event.entity;

import org.bukkit.event.CancellableEvent;

/**
 * It has no damager, entity or damage, unlike Bukkit's.
 */
public final class EntityDamageByEntityEvent extends CancellableEvent {
}
