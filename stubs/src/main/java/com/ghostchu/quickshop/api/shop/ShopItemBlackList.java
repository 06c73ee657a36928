// Stand-in for QuickShop-Hikari's item blacklist: a set of materials.
package com.ghostchu.quickshop.api.shop;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class ShopItemBlackList {
    public final Set<Material> materials = new HashSet<>();

    public boolean isBlacklisted(ItemStack item) {
        return materials.contains(item.getType());
    }
}
