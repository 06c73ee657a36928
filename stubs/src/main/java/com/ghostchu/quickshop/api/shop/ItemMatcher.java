// Stand-in for QuickShop-Hikari's ItemMatcher: items match when they are alike but for the amount.
package com.ghostchu.quickshop.api.shop;

import org.bukkit.inventory.ItemStack;

public final class ItemMatcher {
    public boolean matches(ItemStack original, ItemStack tester) {
        return original != null && original.isSimilar(tester);
    }
}
