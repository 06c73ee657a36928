/*
 * Counts and inspects a shop's inventory through a snapshot, treating a shop without an inventory
 * as empty. It counts in three ways: all items, occupied slots, and purchasable items. Purchasable
 * means non-null, not air, and not on QuickShop's item blacklist. The first purchasable item
 * serves as the shop's representative item, and the shop item is updated to match it. The async
 * count always does its work on the server's main thread.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import top.galdetec.oneprice.config.PluginSettings;

public final class StockService {
    private final JavaPlugin plugin;
    private final QuickShopAPI quickShop;

    public StockService(JavaPlugin plugin, QuickShopAPI quickShop) {
        this.plugin = plugin;
        this.quickShop = quickShop;
    }

    public int countItems(Shop<?, ?> shop) {
        int total = 0;
        for (ItemStack item : snapshot(shop)) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            // addExact throws ArithmeticException instead of wrapping around when the sum goes
            // past int range.
            total = Math.addExact(total, item.getAmount());
        }
        return total;
    }

    public int countStacks(Shop<?, ?> shop) {
        int total = 0;
        for (ItemStack item : snapshot(shop)) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            total++;
        }
        return total;
    }

    public int countPurchasableItems(Shop<?, ?> shop) {
        int total = 0;
        for (ItemStack item : snapshot(shop)) {
            if (!isPurchasable(item)) {
                continue;
            }
            total = Math.addExact(total, item.getAmount());
        }
        return total;
    }

    public int count(Shop<?, ?> shop, PluginSettings.StockCountMode mode) {
        // Any mode other than STACKS, including null, counts individual items.
        return mode == PluginSettings.StockCountMode.STACKS ? countStacks(shop) : countItems(shop);
    }

    public CompletableFuture<Integer> countPurchasableItemsAsync(Shop<?, ?> shop) {
        // On the main thread the count runs at once and comes back as a completed future.
        // Otherwise it is scheduled as a main-thread task, and any failure completes the future
        // exceptionally.
        if (Bukkit.isPrimaryThread()) {
            return CompletableFuture.completedFuture(countPurchasableItems(shop));
        }
        CompletableFuture<Integer> result = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(this.plugin, () -> {
            try {
                result.complete(countPurchasableItems(shop));
            } catch (Throwable throwable) {
                result.completeExceptionally(throwable);
            }

        });
        return result;
    }

    public ItemStack firstItemOrNull(Shop<?, ?> shop) {
        return firstItemOrNull(snapshot(shop));
    }

    public ItemStack firstItemOrNull(ItemStack[] contents) {
        for (ItemStack item : contents) {
            if (!isPurchasable(item)) {
                continue;
            }
            // Returns a one-item clone of the first purchasable slot, so a stack of 32 gives a
            // copy with amount 1 and the inventory stack is left unchanged.
            ItemStack result = item.clone();
            result.setAmount(1);
            return result;
        }
        return null;
    }

    public boolean isPurchasable(ItemStack item) {
        return item != null && !item.getType().isAir() && !this.quickShop.getShopItemBlackList().isBlacklisted(item);
    }

    public boolean synchronizeRepresentative(Shop<?, ?> shop) {
        ItemStack representative = firstItemOrNull(shop);
        if (representative != null && !shop.getItem().isSimilar(representative)) {
            shop.setItem(representative);
            return true;
        }
        return false;
    }

    private ItemStack[] snapshot(Shop<?, ?> shop) {
        InventoryWrapper inventory = shop.getInventory();
        return inventory == null ? new ItemStack[0] : inventory.createSnapshot();
    }
}
