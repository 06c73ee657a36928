/*
 * Handles the /oneprice command and its completion. The only argument it accepts is reload, in any
 * case. After that argument passes a permission check, the sender is handed to the plugin's
 * reload, which reports back to that sender.
 */
package top.galdetec.oneprice.command;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import top.galdetec.oneprice.QSHOnePrice;
import top.galdetec.oneprice.localization.Localizer;
import top.galdetec.oneprice.permission.Permissions;

/**
 * Executor and tab completer of the standalone /oneprice command, whose only subcommand is reload.
 */
public final class ReloadCommand implements CommandExecutor, TabCompleter {
    private final QSHOnePrice plugin;
    private final Localizer localizer;

    public ReloadCommand(QSHOnePrice plugin, Localizer localizer) {
        this.plugin = plugin;
        this.localizer = localizer;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Arguments are checked before permission, so a sender without the reload permission who
        // types wrong arguments sees the usage line, not the refusal. The typed label is passed so
        // the usage names the alias actually used.
        if (args.length != 1 || !"reload".equalsIgnoreCase(args[0])) {
            localizer.send(sender, "reload-usage", label);
            // Returning true even on misuse stops Bukkit from also printing the plugin.yml usage
            // text.
            return true;
        }
        if (!sender.hasPermission(Permissions.RELOAD)) {
            localizer.send(sender, "no-permission");
            return true;
        }
        plugin.reloadPlugin(sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Offered only to those who may reload, as the /qs oneprice completion does.
        if (args.length == 1 && sender.hasPermission(Permissions.RELOAD)
                && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
            // An empty first argument also matches, because every string starts with "", so
            // "/oneprice " with a trailing space offers reload.
            return List.of("reload");
        }
        // An empty list rather than null, since Bukkit falls back to suggesting player names when
        // a completer returns null.
        return List.of();
    }
}
