// Stand-in for QuickShop-Hikari's ShopOperationEnum.
package com.ghostchu.quickshop.api.database;

public enum ShopOperationEnum {
    PURCHASE_SELLING_SHOP, PURCHASE_BUYING_SHOP
}
