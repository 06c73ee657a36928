/*
 * Cycles the display item of each loaded one-price shop through the distinct purchasable items in
 * its inventory on a repeating server task. restart cancels any running timer and schedules a new
 * one only when rotation is enabled in settings and the display backend is available. run rechecks
 * availability each period, because the backend can become unavailable while the timer is running.
 * Each rotation moves the shop item one step through the inventory's distinct items, in slot
 * order.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import top.galdetec.oneprice.config.PluginSettings;

public final class DisplayRotationService implements Runnable {
    private final JavaPlugin plugin;
    private final QuickShopAPI quickShop;
    private final PluginSettings settings;
    private final StockService stockService;
    private final DisplayBackendGuard displayBackend;
    private BukkitTask task;

    public DisplayRotationService(JavaPlugin plugin, QuickShopAPI quickShop, PluginSettings settings,
                                  StockService stockService, DisplayBackendGuard displayBackend) {
        this.plugin = plugin;
        this.quickShop = quickShop;
        this.settings = settings;
        this.stockService = stockService;
        this.displayBackend = displayBackend;
    }

    public void restart() {
        // Stopping first means a repeated restart never leaves two timers running.
        stop();
        if (!this.settings.displayRotationEnabled() || !this.displayBackend.available()) {
            return;
        }
        // Settings give seconds and the scheduler counts ticks at 20 per second, so 30 seconds
        // becomes 600 ticks, used as both the first delay and the period.
        long ticks = this.settings.displayRotationIntervalSeconds() * 20L;
        this.task = this.plugin.getServer().getScheduler().runTaskTimer(this.plugin, this, ticks, ticks);
    }

    public void stop() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    public void run() {
        if (!this.displayBackend.available()) {
            return;
        }
        for (Shop<?, ?> shop : this.quickShop.getShopManager().getLoadedShops()) {
            if (OnePriceShops.isOnePrice(shop)) {
                rotate(shop);
            }
        }
    }

    private void rotate(Shop<?, ?> shop) {
        InventoryWrapper inventory = shop.getInventory();
        if (inventory == null) {
            return;
        }
        List<ItemStack> distinct = new ArrayList<>();
        for (ItemStack item : inventory.createSnapshot()) {
            // Keeps one single-amount copy per group of similar items, skipping empty and
            // blacklisted slots.
            if (this.stockService.isPurchasable(item) && distinct.stream().noneMatch(item::isSimilar)) {
                ItemStack copy = item.clone();
                copy.setAmount(1);
                distinct.add(copy);
            }
        }
        if (distinct.isEmpty()) {
            return;
        }
        ItemStack current = shop.getItem();
        int index = -1;
        for (int i = 0; i < distinct.size(); i++) {
            if (distinct.get(i).isSimilar(current)) {
                index = i;
                break;
            }
        }
        // If the current item is not in the list, index stays -1 and rotation starts at the first
        // entry; with items A, B, C and current C, (2 + 1) % 3 picks A.
        ItemStack next = distinct.get((index + 1) % distinct.size());
        if (!next.isSimilar(current)) {
            shop.setItem(next);
        }
    }
}
