// Stand-in for Bukkit's PlayerInteractEntityEvent; the stand-in server has no entities to fire it for.
package org.bukkit.event.player;

import org.bukkit.event.CancellableEvent;

public final class PlayerInteractEntityEvent extends CancellableEvent {
}
