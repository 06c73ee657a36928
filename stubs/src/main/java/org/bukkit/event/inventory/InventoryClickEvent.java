// Stand-in for Bukkit's InventoryClickEvent, built from the view as the server builds it.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.Material;

public final class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final InventoryAction action;
    private final boolean shiftClick;
    private final ItemStack cursor;

    public InventoryClickEvent(InventoryView view, HumanEntity whoClicked, int rawSlot, InventoryAction action,
            boolean shiftClick, ItemStack cursor) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.action = action;
        this.shiftClick = shiftClick;
        this.cursor = cursor;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : rawSlot < view.top().getSize() ? view.top() : view.bottom();
    }

    /** The slot's index within the clicked inventory. */
    public int getSlot() {
        // This is a plain offset; Bukkit also swaps the player's hotbar (0-8) with the main rows,
        // which this stub does not.
        return rawSlot < view.top().getSize() ? rawSlot : rawSlot - view.top().getSize();
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory() == null ? null : getClickedInventory().getItem(getSlot());
    }

    public ItemStack getCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }
}
