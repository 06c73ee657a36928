// Stand-in for QuickShop-Hikari's IShopType: the members the stand-in calls.
package com.ghostchu.quickshop.api.shop;

import com.ghostchu.quickshop.api.database.ShopOperationEnum;

public interface IShopType {
    int id();

    String identifier();

    String tradingTranslationKey();

    String outOfStockTranslationKey();

    ShopOperationEnum operationType();

    Integer remainingStock(Shop shop);

    default boolean isBuying() {
        return operationType() == ShopOperationEnum.PURCHASE_BUYING_SHOP;
    }
}
