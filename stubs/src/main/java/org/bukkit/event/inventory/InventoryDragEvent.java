// Stand-in for Bukkit's InventoryDragEvent.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;

public final class InventoryDragEvent extends CancellableEvent {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final Set<Integer> rawSlots;

    /**
     * Bukkit's constructor instead takes the cursor items, a right-click flag and a map of slots
     * to new items.
     */
    public InventoryDragEvent(InventoryView view, HumanEntity whoClicked, Set<Integer> rawSlots) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.rawSlots = rawSlots;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
