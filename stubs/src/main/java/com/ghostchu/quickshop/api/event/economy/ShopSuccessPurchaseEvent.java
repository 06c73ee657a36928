// Stand-in for QuickShop-Hikari's ShopSuccessPurchaseEvent.
package com.ghostchu.quickshop.api.event.economy;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.Shop;

public final class ShopSuccessPurchaseEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private final QUser purchaser;
    private final int amount;

    public ShopSuccessPurchaseEvent(Shop<?, ?> shop, QUser purchaser, int amount) {
        super(Phase.MAIN);
        this.shop = shop;
        this.purchaser = purchaser;
        this.amount = amount;
    }

    public Shop<?, ?> getShop() {
        return shop;
    }

    public QUser getPurchaser() {
        return purchaser;
    }

    public int getAmount() {
        return amount;
    }
}
