// Stand-in for QuickShop-Hikari's ShopSignLinesEvent: the sign lines, replaceable before they are written.
package com.ghostchu.quickshop.api.event.settings.type;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.List;

import net.kyori.adventure.text.Component;

public final class ShopSignLinesEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private List<Component> updated;

    public ShopSignLinesEvent(Phase phase, Shop<?, ?> shop, List<Component> updated) {
        super(phase);
        this.shop = shop;
        this.updated = updated;
    }

    public Shop<?, ?> shop() {
        return shop;
    }

    public List<Component> updated() {
        return updated;
    }

    public void updated(List<Component> updated) {
        this.updated = updated;
    }
}
