/*
 * Replaces QuickShop's trade interaction behavior with a OnePriceTradeBehavior that wraps it, and
 * puts the original back on restore. The two fields remember which behavior was wrapped and which
 * wrapper is active, so install is not applied twice and restore only undoes its own change.
 */
package top.galdetec.oneprice.panel;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.interaction.InteractionBehavior;

import top.galdetec.oneprice.config.PluginSettings;

/**
 * Wraps QuickShop's trade interaction behavior with the one-price behavior and puts the original back on restore.
 */
public final class TradeBehaviorBridge {
    private final QuickShopAPI quickShop;
    private final PluginSettings settings;
    private final PanelService panelService;
    private InteractionBehavior original;
    private OnePriceTradeBehavior installed;

    public TradeBehaviorBridge(final QuickShopAPI quickShop, final PluginSettings settings, final PanelService panelService) {
        this.quickShop = quickShop;
        this.settings = settings;
        this.panelService = panelService;
    }

    public void install() {
        final InteractionBehavior current = this.quickShop.getInteractionManager().behavior(OnePriceTradeBehavior.IDENTIFIER)
            .orElse(null);
        // Does nothing if no trade behavior is registered, or if the registered one is already
        // this bridge's wrapper, which avoids wrapping the wrapper.
        if (current == null || current == this.installed) {
            return;
        }
        this.original = current;
        this.installed = new OnePriceTradeBehavior(current, this.settings, this.panelService);
        this.quickShop.getInteractionManager().behavior(this.installed);
    }

    /**
     * Puts the original back only if this bridge's wrapper is still the registered behavior,
     * leaving any later replacement in place. Both fields are cleared either way, so a later
     * install starts fresh.
     */
    public void restore() {
        if (this.installed == null || this.original == null) {
            return;
        }
        final InteractionBehavior current = this.quickShop.getInteractionManager()
            .behavior(OnePriceTradeBehavior.IDENTIFIER).orElse(null);
        if (current == this.installed) {
            this.quickShop.getInteractionManager().behavior(this.original);
        }
        this.installed = null;
        this.original = null;
    }
}
