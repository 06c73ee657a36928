// Stand-in for QuickShop-Hikari's ShopAction.
package com.ghostchu.quickshop.api.shop;

public enum ShopAction {
    CREATE_SELL, PURCHASE_BUY
}
