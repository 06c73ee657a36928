// Stand-in for QuickShop-Hikari's database: the shop records, in memory, as creation and update() write them.
package com.ghostchu.quickshop.api.database;

import com.ghostchu.quickshop.api.database.bean.ShopRecord;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseHelper {
    private final Map<Long, ShopRecord> records = new LinkedHashMap<>();
    private long lastId;

    public void createShop(Shop<?, ?> shop) {
        shop.setShopId(++lastId);
        saveShop(shop);
    }

    public void saveShop(Shop<?, ?> shop) {
        records.put(shop.getShopId(), new ShopRecord(new ShopRecord.InfoRecord(shop.getShopId()),
                new ShopRecord.DataRecord(shop.shopType().id(), shop.getOwner(), shop.bukkitLocation(), shop.getItem().clone(),
                        ((Number) shop.price()).doubleValue(), shop.isUnlimited())));
    }

    public void removeShop(long shopId) {
        records.remove(shopId);
    }

    public List<ShopRecord> listShops(boolean deleteCorrupt) {
        return new ArrayList<>(records.values());
    }
}
