// Stand-in for QuickShop-Hikari's control panel: its own components, each replaceable by event, then the registered panels.
package com.ghostchu.quickshop.api.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.panel.ControlComponentGenerateEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public final class ShopControlPanelManager {
    private record BuiltIn(String identifier, Function<Shop<?, ?>, String> text) implements ControlComponent {
        @Override
        public boolean applies(QuickShopAPI plugin, Player sender, Shop shop) {
            return shop.getOwner().getUniqueId().equals(sender.getUniqueId());
        }

        @Override
        public Component generate(QuickShopAPI plugin, Player sender, Shop shop) {
            return Component.text(text.apply(shop));
        }
    }

    private static final List<ControlComponent> BUILT_INS = List.of(
            new BuiltIn("shop_mode", shop -> "Mode: " + shop.shopType().identifier()),
            new BuiltIn("set_amount", shop -> "Amount per trade: " + shop.getItem().getAmount()),
            new BuiltIn("unlimited", shop -> "Unlimited: " + shop.isUnlimited()));
    private final QuickShopAPI api;
    private final List<ShopControlPanel> panels = new ArrayList<>();

    public ShopControlPanelManager(QuickShopAPI api) {
        this.api = api;
    }

    public void register(ShopControlPanel panel) {
        panels.add(panel);
    }

    public void unregister(ShopControlPanel panel) {
        panels.remove(panel);
    }

    public void openControlPanel(Player player, Shop<?, ?> shop) {
        for (ControlComponent builtIn : BUILT_INS) {
            ControlComponentGenerateEvent event = new ControlComponentGenerateEvent(Phase.MAIN, shop, builtIn);
            api.callEvent(event);
            ControlComponent component = event.updated();
            if (component != null && component.applies(api, player, shop)) {
                player.sendMessage(component.generate(api, player, shop));
            }
        }
        panels.stream().sorted(Comparator.comparing(ShopControlPanel::getPriority))
                .forEach(panel -> panel.generate(player, shop).forEach(player::sendMessage));
    }
}
