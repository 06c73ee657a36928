/*
 * Captures a one-price shop's id, location, item and price when the info object is built, so a
 * trade can later be checked against the shop's state at that later time. Getters return clones,
 * so callers cannot alter the captured snapshot. hasChanged is true when the shop id, the
 * one-price type, the price or the item no longer match.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Info;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopAction;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnePriceInfo implements Info {
    private final long shopId;
    private final Location location;
    private final ItemStack item;
    private final double price;
    private ShopAction action = ShopAction.PURCHASE_BUY;

    public OnePriceInfo(Shop<?, ?> shop) {
        this.shopId = shop.getShopId();
        this.location = shop.bukkitLocation().clone();
        this.item = shop.getItem().clone();
        this.price = price(shop);
    }

    public @NotNull ShopAction getAction() {
        return this.action;
    }

    public void setAction(@NotNull ShopAction action) {
        this.action = action;
    }

    public @NotNull ItemStack getItem() {
        return this.item.clone();
    }

    public @NotNull Location getLocation() {
        return this.location.clone();
    }

    public @Nullable Block getSignBlock() {
        return null;
    }

    public boolean hasChanged(@NotNull Shop current) {
        return this.shopId != current.getShopId()
                || !OnePriceShops.isOnePrice(current)
                || Double.compare(this.price, price(current)) != 0
                || !QuickShopAPI.getInstance().getItemMatcher().matches(this.item, current.getItem());
    }

    public boolean isBypassed() {
        return false;
    }

    /**
     * Reads the price as a generic value and widens any Number to double. Other types throw
     * IllegalStateException, which then also comes out of the constructor and hasChanged.
     */
    private static double price(Shop<?, ?> shop) {
        Object value = shop.price();
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        throw new IllegalStateException("Unsupported QuickShop price type: " + value);
    }
}
