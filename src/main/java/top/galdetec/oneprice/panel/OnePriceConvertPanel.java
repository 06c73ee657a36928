/*
 * Adds a single clickable "convert to one-price" line to QuickShop's shop control panel. The line
 * appears only for ordinary, non-unlimited selling shops whose viewer is allowed to change the
 * shop type. Clicking it runs the main QuickShop command with "oneprice toggle" and the shop's
 * runtime id, so the work is done by that command handler.
 */
package top.galdetec.oneprice.panel;

import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopControlPanel;
import com.ghostchu.quickshop.api.shop.ShopControlPanelPriority;
import com.ghostchu.quickshop.api.shop.permission.BuiltInShopPermission;

import java.util.LinkedList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

import top.galdetec.oneprice.QSHOnePrice;
import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.localization.Localizer;
import top.galdetec.oneprice.permission.Permissions;
import top.galdetec.oneprice.shop.OnePriceShops;

public final class OnePriceConvertPanel implements ShopControlPanel {
    private final QSHOnePrice plugin;
    private final Localizer localizer;
    private final PluginSettings settings;
    private final PanelService panelService;

    public OnePriceConvertPanel(final QSHOnePrice plugin, final Localizer localizer,
        final PluginSettings settings, final PanelService panelService) {
        this.plugin = plugin;
        this.localizer = localizer;
        this.settings = settings;
        this.panelService = panelService;
    }

    @Override
    public @NotNull LinkedList<Component> generate(final @NotNull Player sender, final @NotNull Shop shop) {
        // An empty list is returned whenever a check fails, which adds no lines to the panel.
        final LinkedList<Component> components = new LinkedList<>();
        // Shops that are already one-price, shops that are not selling and unlimited shops are
        // skipped.
        if (OnePriceShops.isOnePrice(shop) || !shop.isSelling() || shop.isUnlimited()) {
            return components;
        }
        // Both the config switch and the convert command permission are required, since the button
        // only runs that command.
        if (!settings.convertExistingEnabled() || !sender.hasPermission(Permissions.COMMAND_CONVERT)) {
            return components;
        }
        // Administrators skip the per-shop check; everyone else needs the shop's SET_SHOPTYPE
        // permission.
        if (!this.plugin.isAdministrator(sender)
            && !shop.playerAuthorize(sender.getUniqueId(), BuiltInShopPermission.SET_SHOPTYPE)) {
            return components;
        }
        components.add(this.localizer.component(sender, "convert-to-oneprice")
            .hoverEvent(HoverEvent.showText(this.localizer.component(sender, "convert-to-oneprice-hover")))
            .clickEvent(ClickEvent.runCommand("/" + this.panelService.mainCommand()
                + " oneprice toggle " + shop.getRuntimeRandomUniqueId())));
        return components;
    }

    @Override
    public @NotNull ShopControlPanelPriority getPriority() {
        return ShopControlPanelPriority.LOW;
    }

    @Override
    public @NotNull Plugin getPlugin() {
        // Returns the owning plugin instance.
        return this.plugin;
    }
}
