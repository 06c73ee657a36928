/*
 * Provides a control component that reports it never applies and renders only an empty component.
 * Its identifier is supplied by the caller.
 */
package top.galdetec.oneprice.panel;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.ControlComponent;
import com.ghostchu.quickshop.api.shop.Shop;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * A control component under the given identifier that never applies and renders nothing.
 */
public final class HiddenControlComponent implements ControlComponent {
    /**
     * Whatever identifier the caller passes is reported back unchanged by identifier().
     */
    private final String identifier;

    public HiddenControlComponent(final String identifier) {
        this.identifier = identifier;
    }

    @Override
    public @NotNull String identifier() {
        return this.identifier;
    }

    /**
     * Returning false for every player and shop means this component is never judged applicable.
     */
    @Override
    public boolean applies(final @NotNull QuickShopAPI plugin, final @NotNull Player sender, final @NotNull Shop shop) {
        return false;
    }

    @Override
    public Component generate(final @NotNull QuickShopAPI plugin, final @NotNull Player sender, final @NotNull Shop shop) {
        return Component.empty();
    }
}
