/*
 * Defines the one-price shop type registered with QuickShop. It supplies fixed translation keys
 * for its labels and sign texts and the selling-shop operation type. Remaining stock is counted by
 * StockService as the purchasable items in the shop inventory. id is the numeric type stored in
 * shop records, while IDENTIFIER is the value that type checks match on.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.database.ShopOperationEnum;
import com.ghostchu.quickshop.api.shop.IShopType;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.concurrent.CompletableFuture;

public final class OnePriceType implements IShopType {
    public static final String IDENTIFIER = "ONEPRICE";

    private final int id;
    /**
     * transient keeps the service out of Java serialization of the type, leaving id as its only
     * serialized field.
     */
    private final transient StockService stockService;

    public OnePriceType(int id, StockService stockService) {
        this.id = id;
        this.stockService = stockService;
    }

    public int id() {
        return this.id;
    }

    public String identifier() {
        return IDENTIFIER;
    }

    public String translationKey() {
        return "qsh-oneprice.shop-type";
    }

    public String tradingTranslationKey() {
        return "qsh-oneprice.trading";
    }

    public String stackTradingTranslationKey() {
        return "qsh-oneprice.stack-trading";
    }

    public String outOfStockTranslationKey() {
        return "signs.out-of-stock";
    }

    public String miniLoreTranslationKey() {
        return "qsh-oneprice.mini-lore";
    }

    public String tradingBlockedTranslationKey() {
        return "";
    }

    public ShopOperationEnum operationType() {
        return ShopOperationEnum.PURCHASE_SELLING_SHOP;
    }

    public Integer remainingStock(Shop shop) {
        return this.stockService.countPurchasableItems(shop);
    }

    public CompletableFuture<Integer> remainingStockAsync(Shop shop) {
        return this.stockService.countPurchasableItemsAsync(shop);
    }
}
