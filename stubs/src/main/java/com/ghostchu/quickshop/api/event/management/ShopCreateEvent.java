// Stand-in for QuickShop-Hikari's ShopCreateEvent.
package com.ghostchu.quickshop.api.event.management;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.Optional;

import org.bukkit.Location;

public final class ShopCreateEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private final QUser user;

    public ShopCreateEvent(Phase phase, Shop<?, ?> shop, QUser user) {
        super(phase);
        this.shop = shop;
        this.user = user;
    }

    public Optional<Shop<?, ?>> shop() {
        return Optional.of(shop);
    }

    public QUser user() {
        return user;
    }

    public Location location() {
        return shop.bukkitLocation();
    }
}
