// Stand-in for QuickShop-Hikari's InteractionBehavior: what a click on a shop does.
package com.ghostchu.quickshop.api.shop.interaction;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Shop;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public interface InteractionBehavior {
    String identifier();

    void handle(QuickShopAPI api, Shop shop, Player player, PlayerInteractEvent event, InteractionClick click, InteractionType interaction);

    void handle(QuickShopAPI api, Shop shop, Player player, PlayerInteractEntityEvent event, InteractionClick click, InteractionType interaction);

    void handle(QuickShopAPI api, Shop shop, Player player, EntityDamageByEntityEvent event, InteractionClick click, InteractionType interaction);
}
