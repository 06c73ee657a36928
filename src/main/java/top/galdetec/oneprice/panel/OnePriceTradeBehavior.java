/*
 * Wraps QuickShop's trade interaction behavior so that clicks on one-price shops open the item
 * preview or print the chat panel instead of starting a normal trade. Each of the three event
 * overloads asks replace whether to take over. If not, the call is passed to the wrapped behavior
 * unchanged. If so, the event is cancelled. Shops that are not one-price always reach the wrapped
 * behavior.
 */
package top.galdetec.oneprice.panel;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.interaction.InteractionBehavior;
import com.ghostchu.quickshop.api.shop.interaction.InteractionClick;
import com.ghostchu.quickshop.api.shop.interaction.InteractionType;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.jetbrains.annotations.NotNull;

import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.permission.Permissions;
import top.galdetec.oneprice.shop.OnePriceShops;

/**
 * Intercepts QuickShop trade interactions on one-price shops and shows the preview or chat panel instead.
 */
public final class OnePriceTradeBehavior implements InteractionBehavior {
    /**
     * Uses the same identifier under which TradeBehaviorBridge finds QuickShop's trade behavior
     * and registers this wrapper.
     */
    public static final String IDENTIFIER = "TRADE_INTERACTION";

    private final InteractionBehavior delegate;
    private final PluginSettings settings;
    private final PanelService panelService;

    public OnePriceTradeBehavior(final InteractionBehavior delegate, final PluginSettings settings,
        final PanelService panelService) {
        this.delegate = delegate;
        this.settings = settings;
        this.panelService = panelService;
    }

    @Override
    public @NotNull String identifier() {
        return IDENTIFIER;
    }

    @Override
    public void handle(final QuickShopAPI api, final Shop shop, final Player player,
        final PlayerInteractEvent event, final InteractionClick click, final InteractionType interaction) {
        if (!replace(api, shop, player)) {
            this.delegate.handle(api, shop, player, event, click, interaction);
            return;
        }
        // Cancelling stops the underlying click from acting on the shop once the preview or panel
        // has been shown.
        event.setCancelled(true);
    }

    @Override
    public void handle(final QuickShopAPI api, final Shop shop, final Player player,
        final PlayerInteractEntityEvent event, final InteractionClick click, final InteractionType interaction) {
        if (!replace(api, shop, player)) {
            this.delegate.handle(api, shop, player, event, click, interaction);
            return;
        }
        event.setCancelled(true);
    }

    @Override
    public void handle(final QuickShopAPI api, final Shop shop, final Player player,
        final EntityDamageByEntityEvent event, final InteractionClick click, final InteractionType interaction) {
        if (!replace(api, shop, player)) {
            this.delegate.handle(api, shop, player, event, click, interaction);
            return;
        }
        event.setCancelled(true);
    }

    /**
     * Decides in a fixed order: a non-one-price shop is not handled; otherwise the preview wins if
     * enabled and the player has the preview permission; otherwise the chat panel if enabled. If
     * neither applies, false lets the normal trade run even on a one-price shop.
     */
    private boolean replace(final QuickShopAPI api, final Shop<?, ?> shop, final Player player) {
        if (!OnePriceShops.isOnePrice(shop)) {
            return false;
        }
        if (this.settings.leftClickPreviewEnabled() && player.hasPermission(Permissions.PREVIEW)) {
            // The player's entry in QuickShop's interactive manager is removed before showing the
            // preview or panel.
            clearPendingChatPurchase(api, player);
            this.panelService.openPreview(player, shop);
            return true;
        }
        if (this.settings.chatPanelEnabled()) {
            clearPendingChatPurchase(api, player);
            this.panelService.sendPanel(player, shop);
            return true;
        }
        return false;
    }

    /**
     * Removes whatever entry the interactive manager holds for this player's UUID.
     */
    private void clearPendingChatPurchase(final QuickShopAPI api, final Player player) {
        api.getShopManager().getInteractiveManager().remove(player.getUniqueId());
    }
}
