// Stand-in for QuickShop-Hikari's ShopRecord: a stored shop.
package com.ghostchu.quickshop.api.database.bean;

import com.ghostchu.quickshop.api.obj.QUser;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public record ShopRecord(InfoRecord getInfoRecord, DataRecord getDataRecord) {
    public record InfoRecord(long getShopId) {
    }

    public record DataRecord(int getType, QUser owner, Location location, ItemStack item, double price, boolean unlimited) {
    }
}
