// Stand-in for QuickShop-Hikari's InventoryWrapper: the members that the plugin and the stand-in call.
package com.ghostchu.quickshop.api.inventory;

import java.util.Map;

import org.bukkit.inventory.ItemStack;

public interface InventoryWrapper {
    InventoryWrapperIterator iterator();

    ItemStack[] createSnapshot();

    InventoryWrapperManager getWrapperManager();

    Map<Integer, ItemStack> addItem(ItemStack... itemStacks);
}
