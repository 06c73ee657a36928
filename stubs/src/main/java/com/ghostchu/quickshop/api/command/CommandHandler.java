// Stand-in for QuickShop-Hikari's CommandHandler: a /qs subcommand's executor and completer.
package com.ghostchu.quickshop.api.command;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public interface CommandHandler<T extends CommandSender> {
    void onCommand(T sender, String commandLabel, CommandParser parser);

    List<String> onTabComplete(T sender, String commandLabel, CommandParser parser);

    /** The shop whose container or sign is under the player's crosshair. */
    default Shop<?, ?> getLookingShop(T sender) {
        Block block = sender instanceof Player player ? player.getTargetBlockExact(10) : null;
        return block == null ? null : QuickShopAPI.getInstance().getShopManager().getShopIncludeAttached(block.getLocation());
    }
}
