// Stand-in for Bukkit's InventoryPickupItemEvent: a hopper taking up a dropped item.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;

public final class InventoryPickupItemEvent extends CancellableEvent {
    private final Inventory inventory;

    public InventoryPickupItemEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
