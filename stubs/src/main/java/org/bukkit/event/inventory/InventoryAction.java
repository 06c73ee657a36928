// Stand-in for Bukkit's InventoryAction.
package org.bukkit.event.inventory;

public enum InventoryAction {
    /**
     * Bukkit has many more actions.
     */
    PICKUP_ALL, PICKUP_HALF, PICKUP_ONE, PLACE_ALL, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR,
    DROP_ALL_SLOT
}
