// Stand-in for QuickShop-Hikari's InteractionManager: behaviours by identifier, with the built-in trade prompt.
package com.ghostchu.quickshop.api.shop.interaction;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public final class InteractionManager {
    /** The built-in trade: asks in chat how many to buy and remembers the player. */
    private static final class TradePrompt implements InteractionBehavior {
        @Override
        public String identifier() {
            return "TRADE_INTERACTION";
        }

        @Override
        public void handle(QuickShopAPI api, Shop shop, Player player, PlayerInteractEvent event, InteractionClick click, InteractionType interaction) {
            ask(api, shop, player);
        }

        @Override
        public void handle(QuickShopAPI api, Shop shop, Player player, PlayerInteractEntityEvent event, InteractionClick click, InteractionType interaction) {
            ask(api, shop, player);
        }

        @Override
        public void handle(QuickShopAPI api, Shop shop, Player player, EntityDamageByEntityEvent event, InteractionClick click, InteractionType interaction) {
            ask(api, shop, player);
        }

        private void ask(QuickShopAPI api, Shop<?, ?> shop, Player player) {
            player.sendMessage(Component.text("Enter in chat how many " + shop.getItem().getType() + " you wish to buy."));
            api.getShopManager().getInteractiveManager().put(player.getUniqueId(), shop);
        }
    }

    private final Map<String, InteractionBehavior> behaviors = new HashMap<>();

    public void reset() {
        behaviors.clear();
        behavior(new TradePrompt());
    }

    public Optional<InteractionBehavior> behavior(String identifier) {
        return Optional.ofNullable(behaviors.get(identifier));
    }

    public void behavior(InteractionBehavior behavior) {
        behaviors.put(behavior.identifier(), behavior);
    }
}
