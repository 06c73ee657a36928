// Stand-in for the QuickShop-Hikari plugin: its /qs command, shop protection, control panel and trade clicks, and its reload.
package standin;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.command.CommandContainer;
import com.ghostchu.quickshop.api.command.CommandHandler;
import com.ghostchu.quickshop.api.command.CommandParser;
import com.ghostchu.quickshop.api.event.QSConfigurationReloadEvent;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopManager;
import com.ghostchu.quickshop.api.shop.interaction.InteractionClick;
import com.ghostchu.quickshop.api.shop.interaction.InteractionType;
import com.ghostchu.quickshop.api.shop.permission.BuiltInShopPermission;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public final class QuickShopPlugin extends org.bukkit.plugin.java.JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * QuickShop-Hikari has many more built-in subcommands, among them create, price and remove;
     * only these four are built in here.
     */
    private static final List<String> BUILT_IN_COMMANDS = List.of("reload", "buy", "sell", "unlimited");
    private QuickShopAPI api;

    /** Registers the stand-in with the server under the name QuickShop-Hikari and the given version. */
    public static QuickShopPlugin load(Server server, String version) {
        QuickShopPlugin plugin = new QuickShopPlugin();
        server.addPlugin(plugin, new PluginMeta("QuickShop-Hikari", QuickShopPlugin.class.getName(), version,
                Map.of("quickshop", Map.of("aliases", List.of("qs"))), Map.of()), QuickShopPlugin.class.getClassLoader());
        return plugin;
    }

    public QuickShopAPI api() {
        return api;
    }

    @Override
    public void onEnable() {
        api = new QuickShopAPI(this);
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("quickshop").setExecutor(this);
        getCommand("quickshop").setTabCompleter(this);
    }

    /** Built-ins start afresh, the shops load again from their records, then QSConfigurationReloadEvent. */
    public void reload() {
        // Unlike QuickShop-Hikari's reload, this one reads no configuration file again.
        api.resetBuiltIns();
        api.getShopManager().reloadShops();
        api.callEvent(new QSConfigurationReloadEvent(this));
    }

    /** A right-click opens a shop's container only to those with ACCESS_INVENTORY; a left-click shows the owner the control panel and others the trade. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Shop<?, ?> shop = api.getShopManager().getShopIncludeAttached(event.getClickedBlock().getLocation());
        if (shop == null) {
            return;
        }
        boolean onContainer = shop.bukkitLocation().equals(event.getClickedBlock().getLocation());
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (onContainer && !shop.playerAuthorize(player.getUniqueId(), BuiltInShopPermission.ACCESS_INVENTORY)) {
                event.setCancelled(true);
                player.sendMessage(Component.text("You may not open this shop's container."));
            }
        } else if (shop.getOwner().getUniqueId().equals(player.getUniqueId())) {
            api.getShopControlPanelManager().openControlPanel(player, shop);
        } else {
            api.getInteractionManager().behavior("TRADE_INTERACTION").ifPresent(behavior -> behavior.handle(api, shop, player,
                    event, InteractionClick.LEFT, onContainer ? InteractionType.CONTAINER : InteractionType.SIGN));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            api.getCommandManager().getRegisteredCommands().forEach(container -> sender.sendMessage(Component.text("/" + label + " "
                    + container.prefix() + " - ").append(container.description().apply("en_us"))));
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            if (sender.hasPermission("quickshop.reload")) {
                reload();
                sender.sendMessage(Component.text("QuickShop-Hikari reloaded."));
            } else {
                sender.sendMessage(Component.text("You do not have permission to do that."));
            }
            return true;
        }
        CommandContainer container = api.getCommandManager().getRegisteredCommands().stream()
                .filter(registered -> registered.prefix().equalsIgnoreCase(args[0])).findFirst().orElse(null);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text(container == null ? "Unknown subcommand." : "Only players can use this command."));
        } else if (BUILT_IN_COMMANDS.contains(args[0].toLowerCase())) {
            changeLookingShop(player, args[0].toLowerCase());
        } else if (container == null) {
            sender.sendMessage(Component.text("Unknown subcommand."));
        } else if (container.permission() != null && !sender.hasPermission(container.permission())) {
            sender.sendMessage(Component.text("You do not have permission to do that."));
        } else {
            ((CommandHandler<Player>) container.executor()).onCommand(player, label, new CommandParser(List.of(args).subList(1, args.length)));
        }
        return true;
    }

    /** /qs buy, /qs sell: the owner switches the shop's mode; /qs unlimited: an operator toggles it. */
    private void changeLookingShop(Player player, String change) {
        Shop<?, ?> shop = player.getTargetBlockExact(10) == null ? null
                : api.getShopManager().getShopIncludeAttached(player.getTargetBlockExact(10).getLocation());
        if (shop == null || !(change.equals("unlimited") ? player.hasPermission("quickshop.unlimited")
                : shop.getOwner().getUniqueId().equals(player.getUniqueId()))) {
            player.sendMessage(Component.text("You cannot change this shop."));
            return;
        }
        QSEvent refused = switch (change) {
            case "buy" -> shop.shopType(ShopManager.BuiltInType.BUYING);
            case "sell" -> shop.shopType(ShopManager.BuiltInType.SELLING);
            default -> shop.setUnlimited(!shop.isUnlimited());
        };
        if (refused != null) {
            player.sendMessage(refused.getCancelReason() == null ? Component.text("That change was refused.") : refused.getCancelReason());
            return;
        }
        shop.setSignText();
        shop.update();
        player.sendMessage(Component.text("Shop is now " + shop.shopType().identifier() + (shop.isUnlimited() ? ", unlimited." : ".")));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            return Stream.concat(BUILT_IN_COMMANDS.stream(), api.getCommandManager().getRegisteredCommands().stream()
                    .map(CommandContainer::prefix)).filter(name -> name.startsWith(args[0].toLowerCase())).toList();
        }
        return api.getCommandManager().getRegisteredCommands().stream()
                .filter(container -> container.prefix().equalsIgnoreCase(args[0]) && sender instanceof Player)
                .findFirst().map(container -> ((CommandHandler<Player>) container.executor()).onTabComplete((Player) sender,
                        label, new CommandParser(Arrays.asList(args).subList(1, args.length)))).orElse(List.of());
    }
}
