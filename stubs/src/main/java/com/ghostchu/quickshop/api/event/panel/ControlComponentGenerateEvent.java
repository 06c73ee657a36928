// Stand-in for QuickShop-Hikari's ControlComponentGenerateEvent: a control panel component, replaceable.
package com.ghostchu.quickshop.api.event.panel;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.ControlComponent;
import com.ghostchu.quickshop.api.shop.Shop;

public final class ControlComponentGenerateEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private ControlComponent updated;

    public ControlComponentGenerateEvent(Phase phase, Shop<?, ?> shop, ControlComponent updated) {
        super(phase);
        this.shop = shop;
        this.updated = updated;
    }

    public Shop<?, ?> shop() {
        return shop;
    }

    public ControlComponent updated() {
        return updated;
    }

    public void updated(ControlComponent updated) {
        this.updated = updated;
    }
}
