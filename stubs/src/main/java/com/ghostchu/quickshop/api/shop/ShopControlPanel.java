// Stand-in for QuickShop-Hikari's ShopControlPanel: lines another plugin adds to the control panel.
package com.ghostchu.quickshop.api.shop;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface ShopControlPanel {
    List<Component> generate(Player sender, Shop shop);

    ShopControlPanelPriority getPriority();

    Plugin getPlugin();
}
