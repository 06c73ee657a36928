// Stand-in for QuickShop-Hikari's Info: a pending creation or trade.
package com.ghostchu.quickshop.api.shop;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface Info {
    ShopAction getAction();

    void setAction(ShopAction action);

    ItemStack getItem();

    boolean hasChanged(Shop shop);

    boolean isBypassed();

    Location getLocation();

    Block getSignBlock();
}
