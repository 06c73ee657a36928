// Stand-in for Bukkit's Container state: a block that holds a 27-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, 27, null);

    public Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
