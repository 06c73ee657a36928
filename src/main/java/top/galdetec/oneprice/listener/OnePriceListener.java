/*
 * Enforces QuickShop "one-price" shops, where players who don't manage the shop buy items by
 * clicking them in the shop's container. The container's top slots are read-only for them, and
 * QuickShop's own purchase route is refused. A right-click records the shop in openingShop so the
 * access-inventory permission check can pass, and the MONITOR handler of the same event clears it.
 * A top-slot click is checked and may need confirmation, then goes to purchase. purchase registers
 * a PendingPurchase, briefly sets the shop item to one unit of the clicked stack and calls
 * QuickShop's actionSelling with a staged player inventory. The purchase and success events check
 * that PendingPurchase, and the staged writes are committed only when both agree. Other handlers
 * swap panel components, write stock onto the sign and keep shops limited, selling-only and
 * tracked in the registry.
 */
package top.galdetec.oneprice.listener;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.economy.EconomyProvider;
import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSConfigurationReloadEvent;
import com.ghostchu.quickshop.api.event.economy.ShopPurchaseEvent;
import com.ghostchu.quickshop.api.event.economy.ShopSuccessPurchaseEvent;
import com.ghostchu.quickshop.api.event.management.ShopDeleteEvent;
import com.ghostchu.quickshop.api.event.management.ShopLoadEvent;
import com.ghostchu.quickshop.api.event.management.ShopPermissionCheckEvent;
import com.ghostchu.quickshop.api.event.panel.ControlComponentGenerateEvent;
import com.ghostchu.quickshop.api.event.settings.type.ShopSignLinesEvent;
import com.ghostchu.quickshop.api.event.settings.type.ShopTypeEnhancedEvent;
import com.ghostchu.quickshop.api.event.settings.type.ShopUnlimitedEvent;
import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.permission.BuiltInShopPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import top.galdetec.oneprice.QSHOnePrice;
import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.inventory.StagedInventoryAdapter;
import top.galdetec.oneprice.localization.Localizer;
import top.galdetec.oneprice.panel.HiddenControlComponent;
import top.galdetec.oneprice.panel.OnePriceModeComponent;
import top.galdetec.oneprice.panel.PanelService;
import top.galdetec.oneprice.permission.Permissions;
import top.galdetec.oneprice.shop.OnePriceInfo;
import top.galdetec.oneprice.shop.OnePriceShopRegistry;
import top.galdetec.oneprice.shop.OnePriceShops;
import top.galdetec.oneprice.shop.StockService;
import top.galdetec.oneprice.transaction.ConfirmationStore;

public final class OnePriceListener implements Listener {

    private final QSHOnePrice plugin;
    private final QuickShopAPI quickShop;
    private final ConfirmationStore confirmations;
    private final Localizer localizer;
    private final PluginSettings settings;
    private final StockService stockService;
    private final OnePriceShopRegistry registry;
    private final PanelService panelService;
    private final OnePriceModeComponent modeComponent;

    /**
     * Maps a player's UUID to the id of the one-price shop they are right-clicking. An entry is
     * written at LOWEST and removed at MONITOR of the same interact event, so it exists only while
     * that event is dispatched, which is when onPermissionCheck reads it.
     */
    private final Map<UUID, Long> openingShop = new HashMap<>();
    /**
     * Holds at most one purchase per player, because purchase adds with putIfAbsent and removes in
     * its finally block. Purchase events for one-price shops that match no entry here are
     * cancelled.
     */
    private final Map<UUID, PendingPurchase> pendingPurchases = new HashMap<>();

    public OnePriceListener(
        final QSHOnePrice plugin,
        final QuickShopAPI quickShop,
        final ConfirmationStore confirmations,
        final Localizer localizer,
        final PluginSettings settings,
        final StockService stockService,
        final OnePriceShopRegistry registry,
        final PanelService panelService,
        final OnePriceModeComponent modeComponent
    ) {
        this.plugin = plugin;
        this.quickShop = quickShop;
        this.confirmations = confirmations;
        this.localizer = localizer;
        this.settings = settings;
        this.stockService = stockService;
        this.registry = registry;
        this.panelService = panelService;
        this.modeComponent = modeComponent;
    }

    // Remember which one-price shop a player is opening so the inventory permission check can allow it.
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onOpenAttempt(final PlayerInteractEvent event) {
        // Only a main-hand right-click on a block by a player who is not sneaking can open a shop
        // for this purpose.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND
            || event.getPlayer().isSneaking() || event.getClickedBlock() == null) {
            return;
        }
        // The attached lookup also finds the shop from a block attached to it, such as the other
        // half of a double chest.
        final Shop<?, ?> shop = quickShop.getShopManager()
            .getShopIncludeAttachedViaCache(event.getClickedBlock().getLocation());
        if (OnePriceShops.isOnePrice(shop)) {
            openingShop.put(event.getPlayer().getUniqueId(), shop.getShopId());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void afterOpenAttempt(final PlayerInteractEvent event) {
        // Removal is unconditional and runs after every other priority, even when the event was
        // cancelled, so an entry never outlives the click that created it.
        openingShop.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onControlComponentGenerate(final ControlComponentGenerateEvent event) {
        // Acts only in the MAIN phase, on a one-price shop, when there is a component to replace.
        if (!event.isPhase(Phase.MAIN) || event.updated() == null || !OnePriceShops.isOnePrice(event.shop())) {
            return;
        }
        // The identifier is lowercased with Locale.ROOT so the match does not depend on the
        // server's default locale.
        final String identifier = event.updated().identifier().toLowerCase(Locale.ROOT);
        // shop_mode gets this listener's mode component, set_amount and unlimited get hidden
        // placeholders, and every other component is left as QuickShop built it.
        switch (identifier) {
            case "shop_mode" -> event.updated(this.modeComponent);
            case "set_amount", "unlimited" -> event.updated(new HiddenControlComponent(identifier));
            default -> {
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPermissionCheck(final ShopPermissionCheckEvent event) {
        // Only QuickShop's own access-inventory node is handled. Checks from other namespaces or
        // for other nodes keep their result.
        if (!BuiltInShopPermission.ACCESS_INVENTORY.getRawNode().equalsIgnoreCase(event.permissionNode())
            || !QuickShopAPI.getPluginInstance().getName().equalsIgnoreCase(event.pluginNamespace())) {
            return;
        }
        event.shop()
            .filter(OnePriceShops::isOnePrice)
            .ifPresent(shop -> {
                // Boxing the id and comparing it with the map value makes a missing entry (null)
                // compare as false. Access is granted only for the exact shop this player is
                // opening right now.
                if (Long.valueOf(shop.getShopId()).equals(this.openingShop.get(event.playerUUID()))) {
                    event.hasPermission(true);
                }
            });
    }

    // Convert a normal shop-inventory click into a guarded purchase.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(final InventoryClickEvent event) {
        // Preview inventories are display-only, so every click in them is cancelled before any
        // shop lookup.
        if (this.panelService.isPreview(event.getView().getTopInventory())) {
            event.setCancelled(true);
            return;
        }
        final Shop<?, ?> shop = shopFor(event.getView().getTopInventory());
        if (!OnePriceShops.isOnePrice(shop)) {
            return;
        }
        // Non-player clickers and managers (administrator, inventory-bypass permission, or owner)
        // keep normal container behaviour.
        if (!(event.getWhoClicked() instanceof final Player player) || canManage(player, shop)) {
            return;
        }
        if (!player.hasPermission(Permissions.PURCHASE)) {
            event.setCancelled(true);
            confirmations.clear(player.getUniqueId());
            this.localizer.send(player, "no-purchase-permission");
            return;
        }
        // Unlimited one-price shops are refused. onUnlimitedChange and onShopLoad also keep the
        // flag off.
        if (shop.isUnlimited()) {
            event.setCancelled(true);
            confirmations.clear(player.getUniqueId());
            this.localizer.send(player, "unlimited-not-supported");
            return;
        }

        final int topSize = event.getView().getTopInventory().getSize();
        // Raw slots 0 to topSize-1 are the shop's slots. In a 27-slot chest, raw slot 26 is the
        // last shop slot and raw slot 27 is the first player slot.
        final boolean clickedTop = event.getRawSlot() >= 0 && event.getRawSlot() < topSize;
        if (!clickedTop) {
            // Clicks in the player's own inventory pass, except a shift-click, which would push
            // items into the shop, and a double-click collect, which could gather matching items
            // from the shop slots.
            if ((event.isShiftClick() && event.getClickedInventory() != null)
                || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
                confirmations.clear(player.getUniqueId());
                this.localizer.send(
                    player,
                    event.getAction() == InventoryAction.COLLECT_TO_CURSOR ? "unsupported-action" : "cannot-deposit"
                );
            }
            return;
        }

        // Every top-slot click is cancelled, so vanilla never moves items out of the shop. Any
        // transfer happens inside purchase.
        event.setCancelled(true);
        final ItemStack clicked = event.getCurrentItem();
        // An empty slot with an item on the cursor means the player tried to place something, so
        // they get the deposit refusal.
        if (clicked == null || clicked.getType().isAir()) {
            if (!event.getCursor().getType().isAir()) {
                confirmations.clear(player.getUniqueId());
                this.localizer.send(player, "cannot-deposit");
            }
            return;
        }

        // Example: PICKUP_HALF on a stack of 5 gives (5+1)/2 = 3 items, and on a stack of 1 it
        // gives 1.
        final int requestedItems = requestedItems(event.getAction(), clicked.getAmount());
        // Unmapped actions return -1 and are rejected. A non-shift click while holding a cursor
        // item is also rejected, since it would swap or place rather than take.
        if (requestedItems <= 0 || (!event.getCursor().getType().isAir() && !event.isShiftClick())) {
            confirmations.clear(player.getUniqueId());
            this.localizer.send(player, "unsupported-action");
            return;
        }
        if (!this.stockService.isPurchasable(clicked)) {
            confirmations.clear(player.getUniqueId());
            this.localizer.send(player, "blacklisted-item");
            return;
        }
        // The per-click cap is checked against the item count, so a full 64-stack with a cap of 32
        // is refused outright rather than cut down.
        if (requestedItems > this.settings.maxItemsPerClick()) {
            confirmations.clear(player.getUniqueId());
            this.localizer.send(player, "purchase-limit", this.settings.maxItemsPerClick());
            return;
        }

        // One trade equals one item, because purchase sets the shop item to an amount of 1.
        final int trades = requestedItems;
        final boolean confirmationRequired = this.settings.confirmationEnabled()
            && !player.hasPermission(Permissions.BYPASS_CONFIRMATION);
        // When confirmOrRemember returns false, the click only sends the confirmation prompt. The
        // key is player, shop, raw slot, item and count, and the purchase proceeds only on a click
        // it accepts.
        if (confirmationRequired && !confirmations.confirmOrRemember(
            player.getUniqueId(),
            shop.getShopId(),
            event.getRawSlot(),
            clicked,
            trades
        )) {
            // Example: a price of 2.5 with 3 items formats a total of 7.5 in the shop's currency.
            final String formattedPrice = this.quickShop.getShopManager().format(price(shop) * trades, shop);
            this.localizer.send(player, "confirm", requestedItems, formattedPrice);
            return;
        }

        purchase(player, shop, clicked, trades);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(final InventoryDragEvent event) {
        if (this.panelService.isPreview(event.getView().getTopInventory())) {
            event.setCancelled(true);
            return;
        }
        final Shop<?, ?> shop = shopFor(event.getView().getTopInventory());
        // Drags by managers or in non-shop inventories are untouched.
        if (shop == null || !OnePriceShops.isOnePrice(shop) || !(event.getWhoClicked() instanceof final Player player)
            || canManage(player, shop)) {
            return;
        }
        final int topSize = event.getView().getTopInventory().getSize();
        // A drag that covers any top slot would deposit into the shop, so the whole drag is
        // cancelled. Drags only within the player's inventory pass.
        if (event.getRawSlots().stream().anyMatch(slot -> slot < topSize)) {
            event.setCancelled(true);
            confirmations.clear(player.getUniqueId());
            this.localizer.send(player, "cannot-deposit");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryMove(final InventoryMoveItemEvent event) {
        // With automation blocked, hoppers and similar transfers are cancelled if either end is a
        // one-price shop inventory.
        if (this.settings.blockAutomation()
            && (isOnePriceInventory(event.getSource()) || isOnePriceInventory(event.getDestination()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryPickup(final InventoryPickupItemEvent event) {
        if (this.settings.blockAutomation() && isOnePriceInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(final InventoryCloseEvent event) {
        // Any pending confirmation is dropped on close. forgetPreview returns true for a preview
        // inventory, which needs no shop handling.
        confirmations.clear(event.getPlayer().getUniqueId());
        if (this.panelService.forgetPreview(event.getView().getTopInventory())) {
            return;
        }
        final Shop<?, ?> shop = shopFor(event.getView().getTopInventory());
        if (shop != null && OnePriceShops.isOnePrice(shop)) {
            // Only managers can have changed the contents, so only their close resynchronises the
            // representative item.
            if (event.getPlayer() instanceof final Player player && canManage(player, shop)) {
                updateRepresentativeItem(shop);
            }
            // The sign is refreshed on every close, since a purchase may have changed the stock
            // shown on it.
            shop.setSignText();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSignLines(final ShopSignLinesEvent event) {
        // Only the RETRIEVE phase is rewritten, and only for one-price shops.
        if (!event.isPhase(Phase.RETRIEVE) || !OnePriceShops.isOnePrice(event.shop())) {
            return;
        }
        final ArrayList<Component> lines = new ArrayList<>(event.updated());
        // Padding to four lines keeps lines.set(2) from throwing when QuickShop supplied fewer
        // lines.
        while (lines.size() < 4) {
            lines.add(Component.empty());
        }
        // The third sign line shows the stock as items or stacks, following the configured mode.
        // It is blank when stock display is off.
        lines.set(2,
            this.settings.showStock()
                ? this.localizer.component(
                    this.settings.stockCountMode() == PluginSettings.StockCountMode.STACKS
                        ? "sign-stock-stacks" : "sign-stock-items",
                    this.stockService.count(event.shop(), this.settings.stockCountMode())
                )
                : Component.empty()
        );
        event.updated(lines);
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        confirmations.clear(event.getPlayer().getUniqueId());
        // Dropping the pending entry also means a purchase event arriving after the player quits
        // no longer matches.
        this.pendingPurchases.remove(event.getPlayer().getUniqueId());
        this.panelService.forgetPreview(event.getPlayer().getOpenInventory().getTopInventory());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuickShopReload(final QSConfigurationReloadEvent event) {
        // The identity check limits this to QuickShop's own configuration reload.
        if (event.getInstance() == QuickShopAPI.getPluginInstance()) {
            // The refresh is scheduled as a task on the server scheduler rather than run inside
            // the reload event.
            this.plugin.getServer().getScheduler().runTask(this.plugin, this.plugin::refreshAfterQuickShopReload);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShopLoad(final ShopLoadEvent event) {
        if (!event.isPhase(Phase.MAIN)) {
            return;
        }
        event.shop().ifPresent(loadedShop -> {
            // Shops the registry does not track are ignored.
            if (!this.registry.isTracked(loadedShop)) {
                return;
            }
            // restore reports whether it changed the shop. Turning unlimited off also counts as a
            // change, and only a changed shop is persisted and has its sign redrawn.
            boolean changed = this.registry.restore(loadedShop);
            if (loadedShop.isUnlimited()) {
                loadedShop.setUnlimited(false);
                changed = true;
            }
            if (changed) {
                // A failed save is logged and swallowed so the load continues.
                loadedShop.update().exceptionally(error -> {
                    this.plugin.getLogger().warning(
                        "Failed to normalize loaded oneprice shop " + loadedShop.getShopId() + ": " + error
                    );
                    return null;
                });
                loadedShop.setSignText();
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShopDelete(final ShopDeleteEvent event) {
        if (event.isPhase(Phase.MAIN)) {
            // At MONITOR with ignoreCancelled, the registry entry is removed only for deletes that
            // were not cancelled.
            event.shop().ifPresent(this.registry::unmark);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onExternalPurchase(final ShopPurchaseEvent event) {
        if (!OnePriceShops.isOnePrice(event.getShop())) {
            return;
        }
        final UUID purchaser = event.getPurchaser().getUniqueId();
        // A purchaser without a UUID has no pending entry and is always refused, with the message
        // in the default locale.
        final PendingPurchase pending = purchaser == null ? null : this.pendingPurchases.get(purchaser);
        // Any purchase that purchase did not start, or that differs in shop, amount or item, is
        // cancelled. This shuts off QuickShop's normal purchase route for one-price shops.
        if (pending == null || !pending.matches(event.getShop(), event.getAmount())) {
            event.setCancelled(
                true,
                purchaser == null
                    ? this.localizer.component("external-purchase-disabled")
                    : this.localizer.component(purchaser, "external-purchase-disabled")
            );
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onSuccessfulPurchase(final ShopSuccessPurchaseEvent event) {
        if (!OnePriceShops.isOnePrice(event.getShop())) {
            return;
        }
        final UUID purchaser = event.getPurchaser().getUniqueId();
        final PendingPurchase pending = purchaser == null ? null : this.pendingPurchases.get(purchaser);
        // Only the matching in-flight purchase is flagged, and purchase reads that flag in its
        // finally block.
        if (pending != null && pending.matches(event.getShop(), event.getAmount())) {
            pending.succeeded = true;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShopTypeChange(final ShopTypeEnhancedEvent event) {
        if (!OnePriceShops.isOnePrice(event.old())) {
            return;
        }
        // In MAIN, turning a one-price shop into a buying shop is cancelled. In POST, a shop that
        // is no longer one-price is removed from the registry.
        if (event.isPhase(Phase.MAIN) && event.updated().isBuying()) {
            event.setCancelled(true, this.localizer.component("buying-disabled"));
        } else if (event.isPhase(Phase.POST) && !OnePriceShops.isOnePrice(event.updated())) {
            this.registry.unmark(event.shop());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUnlimitedChange(final ShopUnlimitedEvent event) {
        // Only switching unlimited on is blocked. Boolean.TRUE.equals treats a null value as
        // not-on.
        if (event.isPhase(Phase.MAIN) && OnePriceShops.isOnePrice(event.shop())
            && Boolean.TRUE.equals(event.updated())) {
            event.setCancelled(true, this.localizer.component("unlimited-not-supported"));
        }
    }

    // Stage inventory writes so a rejected QuickShop transaction cannot keep items.
    private void purchase(final Player player, final Shop<?, ?> shop, final ItemStack clicked, final int trades) {
        final EconomyProvider economy = this.quickShop.getEconomyManager().provider();
        final InventoryWrapper shopInventory = shop.getInventory();
        if (economy == null) {
            this.localizer.send(player, "no-economy");
            return;
        }
        if (shopInventory == null) {
            this.localizer.send(player, "purchase-failed");
            return;
        }

        // The shop's current item is cloned so it can be restored if the trade does not complete.
        final ItemStack originalShopItem = shop.getItem().clone();
        final ItemStack transactionItem = clicked.clone();
        // With an amount of 1 per trade, trades equals the number of items handed over.
        transactionItem.setAmount(1);
        // The adapter wraps the player's inventory. commit() is called below only when the
        // purchase fully succeeded.
        final StagedInventoryAdapter stagedInventory =
            new StagedInventoryAdapter(player.getInventory(), shopInventory.getWrapperManager());
        final PendingPurchase pending = new PendingPurchase(shop.getShopId(), trades, transactionItem);
        // A second purchase for the same player while one is in flight is refused before the shop
        // item is touched.
        if (this.pendingPurchases.putIfAbsent(player.getUniqueId(), pending) != null) {
            this.localizer.send(player, "purchase-failed");
            return;
        }

        boolean accepted = false;
        try {
            // The shop item is switched before actionSelling, so PendingPurchase.matches, which
            // compares against shop.getItem(), sees the same item during the purchase events.
            shop.setItem(transactionItem);
            accepted = this.quickShop.getShopManager().actionSelling(
                player,
                stagedInventory,
                economy,
                new OnePriceInfo(shop),
                shop,
                trades
            );
            this.plugin.debug("Transaction accepted=" + accepted + ", success-event=" + pending.succeeded
                + ", shop=" + shop.getShopId() + ", player=" + player.getUniqueId() + ", items=" + trades);
        } catch (final RuntimeException exception) {
            this.plugin.getLogger().severe(
                "Oneprice transaction failed for shop " + shop.getShopId()
                    + " and player " + player.getUniqueId() + ": " + exception
            );
            this.localizer.send(player, "purchase-failed");
        } finally {
            // The two-argument remove deletes only this purchase's own entry.
            this.pendingPurchases.remove(player.getUniqueId(), pending);
            // Both are required: actionSelling returning true and the success event having matched
            // this purchase.
            final boolean purchased = accepted && pending.succeeded;
            if (purchased) {
                stagedInventory.commit();
                // After commit, the bought item becomes the shop's representative item and is
                // saved asynchronously, with failures only logged.
                shop.setItem(transactionItem);
                shop.update().exceptionally(error -> {
                    this.plugin.getLogger().warning(
                        "Failed to persist representative item for oneprice shop " + shop.getShopId()
                            + ": " + error
                    );
                    return null;
                });
            } else {
                shop.setItem(originalShopItem);
            }
            // The sign is redrawn whether or not the trade went through.
            shop.setSignText();
        }
    }

    // Map an inventory action to the number of items requested; -1 for unsupported actions.
    private int requestedItems(final InventoryAction action, final int stackAmount) {
        return switch (action) {
            case PICKUP_ONE -> 1;
            case PICKUP_HALF -> (stackAmount + 1) / 2;
            // MOVE_TO_OTHER_INVENTORY is a shift-click, which takes the whole clicked stack.
            case PICKUP_ALL, MOVE_TO_OTHER_INVENTORY -> stackAmount;
            default -> -1;
        };
    }

    private boolean canManage(final Player player, final Shop<?, ?> shop) {
        // && binds tighter than ||, so the owner test is a separate alternative. A null owner UUID
        // makes it false.
        return this.plugin.isAdministrator(player)
            || player.hasPermission(Permissions.BYPASS_INVENTORY)
            || shop.getOwner().getUniqueId() != null && shop.getOwner().getUniqueId().equals(player.getUniqueId());
    }

    private boolean isOnePriceInventory(final Inventory inventory) {
        final Shop<?, ?> shop = shopFor(inventory);
        return shop != null && OnePriceShops.isOnePrice(shop);
    }

    /**
     * Virtual inventories have no location and map to no shop. The cache is tried first, then the
     * full attached lookup.
     */
    private Shop<?, ?> shopFor(final Inventory inventory) {
        final Location location = inventory.getLocation();
        if (location == null) {
            return null;
        }
        Shop<?, ?> cached = this.quickShop.getShopManager().getShopIncludeAttachedViaCache(location);
        return cached != null ? cached : this.quickShop.getShopManager().getShopIncludeAttached(location);
    }

    private double price(final Shop<?, ?> shop) {
        final Object value = shop.price();
        // QuickShop's price is generic. Any Number is converted, and anything else throws
        // IllegalStateException.
        if (value instanceof final Number number) {
            return number.doubleValue();
        }
        throw new IllegalStateException("Unsupported QuickShop price type: " + value);
    }

    private void updateRepresentativeItem(final Shop<?, ?> shop) {
        // The shop is saved only when synchronizeRepresentative reports that it changed something,
        // and a save failure is logged with its message.
        if (this.stockService.synchronizeRepresentative(shop)) {
            shop.update().exceptionally(error -> {
                this.plugin.getLogger().warning(
                    "Failed to update representative item for oneprice shop " + shop.getShopId()
                        + ": " + error.getMessage()
                );
                return null;
            });
        }
    }

    public void shutdown() {
        // Closes any preview or one-price shop inventory that an online player still has open,
        // then clears both maps and all previews.
        for (final Player player : Bukkit.getOnlinePlayers()) {
            final Inventory top = player.getOpenInventory().getTopInventory();
            if (this.panelService.isPreview(top) || isOnePriceInventory(top)) {
                player.closeInventory();
            }
        }
        this.openingShop.clear();
        this.pendingPurchases.clear();
        this.panelService.closeAllPreviews();
    }

    /**
     * Describes the single trade purchase expects QuickShop to report, and whether QuickShop
     * confirmed it.
     */
    private static final class PendingPurchase {

        private final long shopId;
        private final int amount;
        private final ItemStack item;
        /**
         * Written by onSuccessfulPurchase while actionSelling runs, and read afterwards in
         * purchase's finally block.
         */
        private boolean succeeded;

        private PendingPurchase(final long shopId, final int amount, final ItemStack item) {
            this.shopId = shopId;
            this.amount = amount;
            // Cloned so later changes to the caller's stack cannot change what matches compares
            // against.
            this.item = item.clone();
        }

        private boolean matches(final Shop<?, ?> shop, final int requestedAmount) {
            // All three must agree: the same shop id, the same trade count, and a shop item
            // similar to the staged one (the isSimilar check ignores stack size).
            return shop.getShopId() == this.shopId
                && requestedAmount == this.amount
                && this.item.isSimilar(shop.getItem());
        }
    }
}
