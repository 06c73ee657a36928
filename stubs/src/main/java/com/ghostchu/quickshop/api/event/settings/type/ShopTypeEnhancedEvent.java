// Stand-in for QuickShop-Hikari's ShopTypeEnhancedEvent: a shop's type changing.
package com.ghostchu.quickshop.api.event.settings.type;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.IShopType;
import com.ghostchu.quickshop.api.shop.Shop;

public final class ShopTypeEnhancedEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private final IShopType old;
    private final IShopType updated;

    public ShopTypeEnhancedEvent(Phase phase, Shop<?, ?> shop, IShopType old, IShopType updated) {
        super(phase);
        this.shop = shop;
        this.old = old;
        this.updated = updated;
    }

    public Shop<?, ?> shop() {
        return shop;
    }

    public IShopType old() {
        return old;
    }

    public IShopType updated() {
        return updated;
    }
}
