// Stand-in for QuickShop-Hikari's ControlComponent: one line of the control panel.
package com.ghostchu.quickshop.api.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public interface ControlComponent {
    String identifier();

    boolean applies(QuickShopAPI plugin, Player sender, Shop shop);

    Component generate(QuickShopAPI plugin, Player sender, Shop shop);
}
