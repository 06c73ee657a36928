// Stand-in for QuickShop-Hikari's ShopControlPanelPriority, in showing order.
package com.ghostchu.quickshop.api.shop;

public enum ShopControlPanelPriority {
    LOW
}
