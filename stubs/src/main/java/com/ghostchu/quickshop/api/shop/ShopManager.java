// Stand-in for QuickShop-Hikari's ShopManager: shop types, loaded shops, creation, selling and deletion.
package com.ghostchu.quickshop.api.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.database.ShopOperationEnum;
import com.ghostchu.quickshop.api.database.bean.ShopRecord;
import com.ghostchu.quickshop.api.economy.EconomyProvider;
import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.economy.ShopPurchaseEvent;
import com.ghostchu.quickshop.api.event.economy.ShopSuccessPurchaseEvent;
import com.ghostchu.quickshop.api.event.management.ShopCreateEvent;
import com.ghostchu.quickshop.api.event.management.ShopDeleteEvent;
import com.ghostchu.quickshop.api.event.management.ShopLoadEvent;
import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperIterator;
import com.ghostchu.quickshop.api.obj.QUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class ShopManager {
    /** QuickShop's own types: their stock is the count of the shop's item in the container. */
    public enum BuiltInType implements IShopType {
        SELLING("signs.selling", ShopOperationEnum.PURCHASE_SELLING_SHOP),
        BUYING("signs.buying", ShopOperationEnum.PURCHASE_BUYING_SHOP);

        private final String tradingKey;
        private final ShopOperationEnum operation;

        BuiltInType(String tradingKey, ShopOperationEnum operation) {
            this.tradingKey = tradingKey;
            this.operation = operation;
        }

        @Override
        public int id() {
            return ordinal();
        }

        @Override
        public String identifier() {
            return name();
        }

        @Override
        public String tradingTranslationKey() {
            return tradingKey;
        }

        @Override
        public String outOfStockTranslationKey() {
            return "signs.out-of-stock";
        }

        @Override
        public ShopOperationEnum operationType() {
            return operation;
        }

        @Override
        public Integer remainingStock(Shop shop) {
            return shop.getInventory() == null ? 0 : matching(shop.getInventory().iterator(), shop.getItem());
        }
    }

    private final QuickShopAPI api;
    private final Map<Integer, IShopType> types = new TreeMap<>();
    private final List<Shop<?, ?>> shops = new ArrayList<>();
    private final InteractiveManager interactiveManager = new InteractiveManager();

    public ShopManager(QuickShopAPI api) {
        this.api = api;
    }

    public void resetShopTypes() {
        types.clear();
        for (BuiltInType type : BuiltInType.values()) {
            addShopType(type);
        }
    }

    public void addShopType(IShopType type) {
        types.put(type.id(), type);
    }

    public void removeShopType(int id) {
        types.remove(id);
    }

    public Optional<IShopType> shopType(int id) {
        return Optional.ofNullable(types.get(id));
    }

    public Optional<IShopType> shopType(String identifier) {
        return types.values().stream().filter(type -> type.identifier().equalsIgnoreCase(identifier)).findFirst();
    }

    public IShopType shopTypeOrDefault(String identifier) {
        return shopType(identifier).orElse(BuiltInType.SELLING);
    }

    public List<Shop<?, ?>> getLoadedShops() {
        return new ArrayList<>(shops);
    }

    public Shop<?, ?> getShop(long shopId) {
        return shops.stream().filter(shop -> shop.getShopId() == shopId).findFirst().orElse(null);
    }

    /** The shop whose container is at the location, or whose sign is. */
    public Shop<?, ?> getShopIncludeAttached(Location location) {
        return shops.stream().filter(shop -> shop.bukkitLocation().equals(location) || shop.getSigns().stream()
                .anyMatch(sign -> sign.getLocation().equals(location))).findFirst().orElse(null);
    }

    public Shop<?, ?> getShopIncludeAttachedViaCache(Location location) {
        // Unlike QuickShop-Hikari, which answers this lookup from a cache, this stub searches
        // every loaded shop on each call.
        return getShopIncludeAttached(location);
    }

    public InteractiveManager getInteractiveManager() {
        return interactiveManager;
    }

    public String format(double amount, Shop<?, ?> shop) {
        // The shop argument is ignored, so every amount prints as a dollar sign with two decimals,
        // where QuickShop-Hikari formats through the economy in use.
        return String.format(Locale.ROOT, "$%.2f", amount);
    }

    /** Creates a SELLING shop: ShopCreateEvent in PRE_CANCELLABLE, then, unless cancelled, the shop is registered and MAIN follows. */
    public void actionCreate(Player player, Info info, String priceText) {
        double price;
        try {
            price = Double.parseDouble(priceText);
        } catch (NumberFormatException notANumber) {
            player.sendMessage(Component.text("'" + priceText + "' is not a valid price."));
            return;
        }
        QUser owner = new QUser(player.getUniqueId(), player.getName());
        Shop<Double, QUser> shop = new Shop<>(api, info.getLocation(), owner, info.getItem(), price, BuiltInType.SELLING, false);
        ShopCreateEvent pre = new ShopCreateEvent(Phase.PRE_CANCELLABLE, shop, owner);
        api.callEvent(pre);
        if (pre.isCancelled()) {
            player.sendMessage(pre.getCancelReason() == null ? Component.text("Shop creation was cancelled.") : pre.getCancelReason());
            return;
        }
        Block sign = info.getSignBlock();
        if (sign != null && sign.getType().isAir()) {
            sign.setType(Material.OAK_WALL_SIGN);
        }
        api.getDatabaseHelper().createShop(shop);
        shops.add(shop);
        api.callEvent(new ShopCreateEvent(Phase.MAIN, shop, owner));
        shop.setSignText();
    }

    /** Sells from the shop's container into the buyer's inventory, moving the money from buyer to owner. */
    public boolean actionSelling(Player buyer, InventoryWrapper buyerInventory, EconomyProvider economy, Info info, Shop<?, ?> shop, int amount) {
        QUser purchaser = new QUser(buyer.getUniqueId(), buyer.getName());
        ShopPurchaseEvent event = new ShopPurchaseEvent(shop, purchaser, amount);
        api.callEvent(event);
        String refusal = null;
        InventoryWrapper stock = shop.getInventory();
        double total = ((Number) shop.price()).doubleValue() * amount;
        if (event.isCancelled()) {
            buyer.sendMessage(event.getCancelReason() == null ? Component.text("The purchase was cancelled.") : event.getCancelReason());
            return false;
        } else if (info.hasChanged(shop)) {
            refusal = "The shop has changed since you clicked it.";
        } else if (stock == null || matching(stock.iterator(), shop.getItem()) < amount) {
            refusal = "The shop does not have " + amount + " " + shop.getItem().getType() + " left.";
        } else if (economy.getBalance(buyer.getUniqueId()) < total) {
            refusal = "You cannot afford " + format(total, shop) + ".";
        }
        if (refusal != null) {
            buyer.sendMessage(Component.text(refusal));
            return false;
        }
        economy.setBalance(buyer.getUniqueId(), economy.getBalance(buyer.getUniqueId()) - total);
        economy.setBalance(shop.getOwner().getUniqueId(), economy.getBalance(shop.getOwner().getUniqueId()) + total);
        int left = amount;
        for (InventoryWrapperIterator slots = stock.iterator(); slots.hasNext() && left > 0; ) {
            ItemStack slot = slots.next();
            if (api.getItemMatcher().matches(shop.getItem(), slot)) {
                int taken = Math.min(left, slot.getAmount());
                left -= taken;
                slot.setAmount(slot.getAmount() - taken);
                slots.setCurrent(slot.getAmount() == 0 ? null : slot);
            }
        }
        ItemStack bought = shop.getItem().clone();
        bought.setAmount(amount);
        buyerInventory.addItem(bought);
        api.callEvent(new ShopSuccessPurchaseEvent(shop, purchaser, amount));
        buyer.sendMessage(Component.text("You bought " + amount + " " + bought.getType() + " for " + format(total, shop) + "."));
        return true;
    }

    public void deleteShop(Shop<?, ?> shop) {
        ShopDeleteEvent event = new ShopDeleteEvent(Phase.MAIN, shop);
        api.callEvent(event);
        if (!event.isCancelled()) {
            shops.remove(shop);
            api.getDatabaseHelper().removeShop(shop.getShopId());
        }
    }

    /** Loads the shops from their records again; a type id no longer registered loads as SELLING. */
    public void reloadShops() {
        shops.clear();
        for (ShopRecord record : api.getDatabaseHelper().listShops(false)) {
            ShopRecord.DataRecord data = record.getDataRecord();
            Shop<Double, QUser> shop = new Shop<>(api, data.location(), data.owner(), data.item(), data.price(),
                    shopType(data.getType()).orElse(BuiltInType.SELLING), data.unlimited());
            shop.setShopId(record.getInfoRecord().getShopId());
            shops.add(shop);
            api.callEvent(new ShopLoadEvent(Phase.MAIN, shop));
        }
    }

    private static int matching(InventoryWrapperIterator slots, ItemStack item) {
        int count = 0;
        while (slots.hasNext()) {
            ItemStack slot = slots.next();
            count += QuickShopAPI.getInstance().getItemMatcher().matches(item, slot) ? slot.getAmount() : 0;
        }
        return count;
    }
}
