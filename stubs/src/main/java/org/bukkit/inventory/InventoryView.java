// Stand-in for Bukkit's InventoryView: the open top inventory above the player's own.
package org.bukkit.inventory;

public record InventoryView(Inventory top, Inventory bottom) {
    public Inventory getTopInventory() {
        return top;
    }
}
