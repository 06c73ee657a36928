// Stand-in for QuickShop-Hikari's ShopLoadEvent.
package com.ghostchu.quickshop.api.event.management;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.Optional;

public final class ShopLoadEvent extends QSEvent {
    private final Shop<?, ?> shop;

    public ShopLoadEvent(Phase phase, Shop<?, ?> shop) {
        super(phase);
        this.shop = shop;
    }

    public Optional<Shop<?, ?>> shop() {
        return Optional.of(shop);
    }
}
