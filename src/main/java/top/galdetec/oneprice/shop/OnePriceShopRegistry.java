/*
 * Remembers which QuickShop shops belong to the one-price type by their ids, loading those ids
 * from the database when constructed. It reapplies that type to tracked shops that came back with
 * a different one. Tracked shops are also forced out of unlimited mode, and any changed shop is
 * saved with update. mark and unmark edit the in-memory id set, and mark also assigns the type to
 * the shop.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.database.bean.ShopRecord;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.HashSet;
import java.util.Set;

public final class OnePriceShopRegistry {
    private final QuickShopAPI quickShop;
    private final OnePriceType type;
    private final Set<Long> persistedShopIds = new HashSet<>();

    public OnePriceShopRegistry(QuickShopAPI quickShop, OnePriceType type) {
        this.quickShop = quickShop;
        this.type = type;
        for (ShopRecord record : quickShop.getDatabaseHelper().listShops(false)) {
            if (record.getDataRecord().getType() == type.id()) {
                persistedShopIds.add(record.getInfoRecord().getShopId());
            }
        }
        for (long shopId : persistedShopIds) {
            Shop<?, ?> shop = quickShop.getShopManager().getShop(shopId);
            // restore already returns false for a null shop, and update is reached only when
            // changed is true, which needs a non-null shop.
            boolean changed = restore(shop);
            if (shop != null && shop.isUnlimited()) {
                shop.setUnlimited(false);
                changed = true;
            }
            if (changed) {
                shop.update();
                shop.setSignText();
            }
        }
    }

    public boolean restore(Shop<?, ?> shop) {
        if (shop == null || !persistedShopIds.contains(shop.getShopId())) {
            return false;
        }
        if (!OnePriceShops.isOnePrice(shop)) {
            shop.shopType(type);
            return true;
        }
        return false;
    }

    public void restoreLoadedShops() {
        // Unlike the constructor pass, this pass does not refresh the sign text of changed shops.
        for (long shopId : new HashSet<>(persistedShopIds)) {
            Shop<?, ?> shop = quickShop.getShopManager().getShop(shopId);
            if (shop == null) {
                continue;
            }
            boolean changed = restore(shop);
            if (shop.isUnlimited()) {
                shop.setUnlimited(false);
                changed = true;
            }
            if (changed) {
                shop.update();
            }
        }
    }

    public boolean isTracked(Shop<?, ?> shop) {
        return shop != null && persistedShopIds.contains(shop.getShopId());
    }

    public void mark(Shop<?, ?> shop) {
        persistedShopIds.add(shop.getShopId());
        shop.shopType(type);
    }

    public void unmark(Shop<?, ?> shop) {
        // Only drops the id; the shop keeps whatever type it currently has.
        persistedShopIds.remove(shop.getShopId());
    }

    public int size() {
        return persistedShopIds.size();
    }
}
