// Stand-in for QuickShop-Hikari's ShopUnlimitedEvent: a shop's unlimited flag changing.
package com.ghostchu.quickshop.api.event.settings.type;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.Shop;

public final class ShopUnlimitedEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private final Boolean updated;

    public ShopUnlimitedEvent(Phase phase, Shop<?, ?> shop, Boolean updated) {
        super(phase);
        this.shop = shop;
        this.updated = updated;
    }

    public Shop<?, ?> shop() {
        return shop;
    }

    public Boolean updated() {
        return updated;
    }
}
