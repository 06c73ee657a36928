/*
 * Supplies the "oneprice_mode" control component, which shows a clickable mode line for running
 * the one-price toggle command on a shop. It applies only when existing-shop conversion is enabled
 * and the viewer is an administrator or holds the shop's SET_SHOPTYPE permission. Unlike
 * OnePriceConvertPanel, it does not check the shop's state or the convert command permission.
 */
package top.galdetec.oneprice.panel;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.ControlComponent;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.permission.BuiltInShopPermission;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import top.galdetec.oneprice.QSHOnePrice;
import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.localization.Localizer;

/**
 * Adds the existing-shop conversion button to QuickShop's control panel.
 */
public final class OnePriceModeComponent implements ControlComponent {
    private final QSHOnePrice plugin;
    private final Localizer localizer;
    private final PluginSettings settings;
    private final PanelService panelService;

    public OnePriceModeComponent(final QSHOnePrice plugin, final Localizer localizer, final PluginSettings settings,
        final PanelService panelService) {
        this.plugin = plugin;
        this.localizer = localizer;
        this.settings = settings;
        this.panelService = panelService;
    }

    @Override
    public @NotNull String identifier() {
        // A fixed identifier under which this component is reported.
        return "oneprice_mode";
    }

    @Override
    public boolean applies(final @NotNull QuickShopAPI api, final @NotNull Player sender, final @NotNull Shop shop) {
        return this.settings.convertExistingEnabled()
            && (this.plugin.isAdministrator(sender)
            || shop.playerAuthorize(sender.getUniqueId(), BuiltInShopPermission.SET_SHOPTYPE));
    }

    @Override
    public Component generate(final @NotNull QuickShopAPI api, final @NotNull Player sender, final @NotNull Shop shop) {
        // Clicking runs "/<main command> oneprice toggle <runtime id>", the same command
        // OnePriceConvertPanel issues.
        return this.localizer.component(sender, "mode-oneprice")
            .hoverEvent(HoverEvent.showText(this.localizer.component(sender, "mode-oneprice-hover")))
            .clickEvent(ClickEvent.runCommand("/" + this.panelService.mainCommand()
                + " oneprice toggle " + shop.getRuntimeRandomUniqueId()));
    }
}
