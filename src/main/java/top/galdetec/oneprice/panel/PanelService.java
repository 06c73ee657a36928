/*
 * Serves one-price shop views: a read-only style preview of a shop's stock as a chest inventory, a
 * chat panel with price and stock, and lookup of loaded shops by runtime id. Preview inventories
 * are kept in an identity set so listeners can recognise them through isPreview, drop them through
 * forgetPreview, and close them all at once. The main command name is resolved once and reused in
 * every clickable command.
 */
package top.galdetec.oneprice.panel;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.localization.Localizer;
import top.galdetec.oneprice.permission.Permissions;
import top.galdetec.oneprice.shop.StockService;

/**
 * Owns one-price runtime lookups, the QuickShop-style preview, and the chat panel.
 */
public final class PanelService {
    private final QuickShopAPI quickShop;
    private final Localizer localizer;
    private final PluginSettings settings;
    private final StockService stockService;
    /**
     * Identity-based so that only the exact inventory objects created by openPreview are matched,
     * not others that merely compare equal.
     */
    private final Set<Inventory> previewInventories = Collections.newSetFromMap(new IdentityHashMap<>());
    private final String mainCommand;

    public PanelService(final QuickShopAPI quickShop, final Localizer localizer, final PluginSettings settings,
        final StockService stockService) {
        this.quickShop = quickShop;
        this.localizer = localizer;
        this.settings = settings;
        this.stockService = stockService;
        // Resolved once at construction from the commands registered at that moment.
        this.mainCommand = resolveMainCommand(quickShop);
    }

    public String mainCommand() {
        return this.mainCommand;
    }

    private static String resolveMainCommand(final QuickShopAPI quickShop) {
        // Prefers "quickshop" when a plugin command of that name is registered, otherwise falls
        // back to "qs".
        return Bukkit.getPluginCommand("quickshop") != null ? "quickshop" : "qs";
    }

    public void sendPanel(final Player player, final Shop<?, ?> shop) {
        this.localizer.send(player, "panel-header", shop.ownerName());
        // The price is cast to Double before formatting, so this path needs a shop whose price is
        // a Double.
        this.localizer.send(player, "panel-price", this.quickShop.getShopManager().format((Double) shop.price(), shop));
        this.localizer.send(player, "panel-stock", this.stockService.countPurchasableItems(shop));
        // A frozen shop ends the panel after the price and stock lines, without the preview link
        // or buying hint.
        if (shop.isFrozen()) {
            this.localizer.send(player, "panel-frozen");
            return;
        }
        if (player.hasPermission(Permissions.PREVIEW)) {
            player.sendMessage(this.localizer.component(player, "panel-preview")
                .hoverEvent(HoverEvent.showText(this.localizer.component(player, "panel-preview-hover")))
                .clickEvent(ClickEvent.runCommand("/" + this.mainCommand()
                    + " oneprice preview " + shop.getRuntimeRandomUniqueId())));
        }
        this.localizer.send(player, "panel-how-to-buy");
    }

    public void openPreview(final Player player, final Shop<?, ?> shop) {
        // With no inventory there is nothing to show, so the player gets the purchase-failed
        // message instead.
        final InventoryWrapper source = shop.getInventory();
        if (source == null) {
            this.localizer.send(player, "purchase-failed");
            return;
        }
        final ItemStack[] contents = source.createSnapshot();
        // Rounds the slot count up to whole rows of nine and clamps it between 9 and 54. For
        // example, 27 slots give 27, 41 give 45, 0 give 9, and 60 give 63, which is clamped to 54.
        final int size = Math.max(9, Math.min(54, ((contents.length + 8) / 9) * 9));
        final Inventory preview = Bukkit.createInventory(null, size, this.localizer.component(player, "preview-title"));
        // Only the first min(length, size) slots are copied, so slots past 54 are not shown.
        for (int slot = 0; slot < Math.min(contents.length, size); ++slot) {
            final ItemStack item = contents[slot];
            if (item != null && !item.getType().isAir()) {
                // Items are cloned from the snapshot so changes in the preview never reach the
                // stored contents.
                preview.setItem(slot, item.clone());
            }
        }
        // Registered before opening so listeners already recognise the inventory when the open
        // triggers them.
        this.previewInventories.add(preview);
        player.openInventory(preview);
    }

    /**
     * Linear scan over all loaded shops; returns null when no loaded shop has this runtime id.
     */
    public Shop<?, ?> findLoadedShop(final UUID runtimeId) {
        for (final Shop<?, ?> shop : this.quickShop.getShopManager().getLoadedShops()) {
            if (runtimeId.equals(shop.getRuntimeRandomUniqueId())) {
                return shop;
            }
        }
        return null;
    }

    public boolean isPreview(final Inventory inventory) {
        return this.previewInventories.contains(inventory);
    }

    /**
     * Returns true only if the inventory was being tracked.
     */
    public boolean forgetPreview(final Inventory inventory) {
        return this.previewInventories.remove(inventory);
    }

    public void closeAllPreviews() {
        for (final Player player : Bukkit.getOnlinePlayers()) {
            // Only players whose top inventory is a tracked preview are closed; the set is cleared
            // afterwards in every case.
            if (this.previewInventories.contains(player.getOpenInventory().getTopInventory())) {
                player.closeInventory();
            }
        }
        this.previewInventories.clear();
    }
}
