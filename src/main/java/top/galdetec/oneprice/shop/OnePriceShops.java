/*
 * Decides whether a shop or shop type is the one-price type by matching its identifier, ignoring
 * case, against OnePriceType.IDENTIFIER; a null shop or type counts as not one-price.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.shop.IShopType;
import com.ghostchu.quickshop.api.shop.Shop;

import org.jetbrains.annotations.Nullable;

public final class OnePriceShops {
    private OnePriceShops() {
    }

    public static boolean isOnePrice(@Nullable Shop<?, ?> shop) {
        return shop != null && isOnePrice(shop.shopType());
    }

    public static boolean isOnePrice(@Nullable IShopType type) {
        return type != null && OnePriceType.IDENTIFIER.equalsIgnoreCase(type.identifier());
    }
}
