// Stand-in for a QuickShop-Hikari shop: a container with an owner, item, price and type, its signs and its record.
package com.ghostchu.quickshop.api.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.event.management.ShopPermissionCheckEvent;
import com.ghostchu.quickshop.api.event.settings.type.ShopSignLinesEvent;
import com.ghostchu.quickshop.api.event.settings.type.ShopTypeEnhancedEvent;
import com.ghostchu.quickshop.api.event.settings.type.ShopUnlimitedEvent;
import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperIterator;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperManager;
import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.permission.BuiltInShopPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Sign;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Shop<P, U extends QUser> {
    private final QuickShopAPI api;
    private final UUID runtimeRandomUniqueId = UUID.randomUUID();
    private final Location location;
    private final U owner;
    private final P price;
    private final Map<NamespacedKey, Object> extras = new HashMap<>();
    private long shopId = -1;
    private ItemStack item;
    private IShopType type;
    private boolean unlimited;
    private boolean disableDisplay;
    private boolean frozen;

    public Shop(QuickShopAPI api, Location location, U owner, ItemStack item, P price, IShopType type, boolean unlimited) {
        this.api = api;
        this.location = location.clone();
        this.owner = owner;
        this.item = item.clone();
        this.price = price;
        this.type = type;
        this.unlimited = unlimited;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public UUID getRuntimeRandomUniqueId() {
        return runtimeRandomUniqueId;
    }

    public Location bukkitLocation() {
        return location.clone();
    }

    public U getOwner() {
        return owner;
    }

    public String ownerName() {
        return owner.getDisplay();
    }

    public P price() {
        return price;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item.clone();
    }

    public IShopType shopType() {
        return type;
    }

    /** Returns the cancelled event when a listener refused the change, else null. */
    public QSEvent shopType(IShopType updated) {
        IShopType old = type;
        ShopTypeEnhancedEvent event = new ShopTypeEnhancedEvent(Phase.MAIN, this, old, updated);
        api.callEvent(event);
        if (event.isCancelled()) {
            return event;
        }
        type = updated;
        api.callEvent(new ShopTypeEnhancedEvent(Phase.POST, this, old, updated));
        return null;
    }

    public boolean isSelling() {
        return !type.isBuying();
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    /** Returns the cancelled event when a listener refused the change, else null. */
    public QSEvent setUnlimited(boolean updated) {
        ShopUnlimitedEvent event = new ShopUnlimitedEvent(Phase.MAIN, this, updated);
        api.callEvent(event);
        if (event.isCancelled()) {
            return event;
        }
        unlimited = updated;
        return null;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isDisableDisplay() {
        return disableDisplay;
    }

    public void setDisableDisplay(boolean disableDisplay) {
        this.disableDisplay = disableDisplay;
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtra(NamespacedKey key, T def) {
        return (T) extras.getOrDefault(key, def);
    }

    public void setExtra(NamespacedKey key, Object value) {
        extras.put(key, value);
    }

    public void removeExtra(NamespacedKey key) {
        extras.remove(key);
    }

    /** The owner holds every permission; anyone else is decided by ShopPermissionCheckEvent. */
    public boolean playerAuthorize(UUID player, BuiltInShopPermission permission) {
        if (player.equals(owner.getUniqueId())) {
            return true;
        }
        ShopPermissionCheckEvent event = new ShopPermissionCheckEvent(this, player,
                QuickShopAPI.getPluginInstance().getName(), permission.getRawNode());
        api.callEvent(event);
        return event.hasPermission();
    }

    public InventoryWrapper getInventory() {
        if (!(location.getBlock().getState(false) instanceof Container container)) {
            return null;
        }
        Inventory inventory = container.getInventory();
        return new InventoryWrapper() {
            @Override
            public InventoryWrapperIterator iterator() {
                return InventoryWrapperIterator.ofBukkitInventory(inventory);
            }

            @Override
            public ItemStack[] createSnapshot() {
                return inventory.getStorageContents();
            }

            @Override
            public InventoryWrapperManager getWrapperManager() {
                return api.getInventoryWrapperManager();
            }

            @Override
            public Map<Integer, ItemStack> addItem(ItemStack... itemStacks) {
                return inventory.addItem(itemStacks);
            }
        };
    }

    /** The wall signs on the container's four sides. */
    public List<Sign> getSigns() {
        List<Sign> signs = new ArrayList<>();
        Block block = location.getBlock();
        for (BlockFace face : List.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST)) {
            if (block.getRelative(face).getState(false) instanceof Sign sign) {
                signs.add(sign);
            }
        }
        return signs;
    }

    /** Writes owner, trading text with the remaining stock (or out of stock), item and price, as listeners leave them. */
    public void setSignText() {
        int stock = type.remainingStock(this);
        List<Component> lines = List.of(Component.text(ownerName()),
                stock > 0 ? api.getTextManager().of(type.tradingTranslationKey(), stock).forLocale()
                        : api.getTextManager().of(type.outOfStockTranslationKey()).forLocale(),
                Component.text(item.getType().name()),
                Component.text(api.getShopManager().format(((Number) price).doubleValue(), this)));
        ShopSignLinesEvent event = new ShopSignLinesEvent(Phase.RETRIEVE, this, lines);
        api.callEvent(event);
        for (Sign sign : getSigns()) {
            for (int line = 0; line < 4; line++) {
                sign.line(line, event.updated().get(line));
            }
        }
    }

    public CompletableFuture<Void> update() {
        api.getDatabaseHelper().saveShop(this);
        return CompletableFuture.completedFuture(null);
    }
}
