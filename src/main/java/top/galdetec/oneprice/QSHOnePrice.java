/*
 * Plugin entry point: startup requires QuickShop-Hikari to be installed and enabled, warns when
 * Minecraft or QuickShop is newer than the tested versions, then hands all work to a runtime
 * object. Failed startups are logged with both versions and rethrown. The public methods delegate
 * to that runtime, and reload and refresh fail when it is absent.
 */
package top.galdetec.oneprice;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import top.galdetec.oneprice.compatibility.RuntimeCompatibility;
import top.galdetec.oneprice.permission.Permissions;

public final class QSHOnePrice extends JavaPlugin {
    private OnePriceRuntime runtime;

    @Override
    public void onEnable() {
        // Versions are read first so that every warning and failure message can name them.
        String minecraftVersion = getServer().getMinecraftVersion();
        Plugin quickShopPlugin = getServer().getPluginManager().getPlugin("QuickShop-Hikari");
        // Startup throws here, before any runtime is built, when QuickShop-Hikari is missing or
        // not yet enabled.
        if (quickShopPlugin == null || !quickShopPlugin.isEnabled()) {
            throw new IllegalStateException("QuickShop-Hikari must be installed and enabled first.");
        }
        String quickShopVersion = quickShopPlugin.getPluginMeta().getVersion();
        RuntimeCompatibility.Support minecraftSupport = RuntimeCompatibility.checkMinecraft(minecraftVersion);
        RuntimeCompatibility.Support quickShopSupport = RuntimeCompatibility.checkQuickShop(quickShopVersion);
        // A BEST_EFFORT result only logs a warning, and startup continues.
        if (minecraftSupport == RuntimeCompatibility.Support.BEST_EFFORT) {
            getLogger().warning("Minecraft " + minecraftVersion + " is newer than the tested baseline 1.21.4. Starting in best-effort compatibility mode.");
        }
        if (quickShopSupport == RuntimeCompatibility.Support.BEST_EFFORT) {
            getLogger().warning("QuickShop-Hikari " + quickShopVersion + " is newer than the tested version 6.3.0.0. Starting in best-effort compatibility mode.");
        }
        try {
            // The field is assigned before enable runs, so onDisable can still tear down a runtime
            // whose enable threw partway.
            this.runtime = new OnePriceRuntime(this);
            runtime.enable();
        } catch (LinkageError error) {
            String message = "QSH-OnePrice could not link against Minecraft " + minecraftVersion
                    + " / QuickShop-Hikari " + quickShopVersion
                    + ". Their API is not compatible with this build; use a supported version or update QSH-OnePrice.";
            getLogger().severe(message);
            throw new IllegalStateException(message, error);
        } catch (RuntimeException exception) {
            getLogger().severe("QSH-OnePrice failed to enable on Minecraft " + minecraftVersion
                    + " / QuickShop-Hikari " + quickShopVersion + ": " + exception.getMessage());
            throw exception;
        }
    }

    @Override
    public void onDisable() {
        if (runtime != null) {
            runtime.disable();
            // Clearing the field makes later reload and refresh calls fail through requireRuntime,
            // and makes debug a no-op.
            runtime = null;
        }
    }

    public boolean isAdministrator(CommandSender sender) {
        return sender.hasPermission(Permissions.ADMIN);
    }

    public void reloadPlugin(CommandSender sender) {
        requireRuntime().reload(sender);
    }

    public void refreshAfterQuickShopReload() {
        requireRuntime().refreshAfterQuickShopReload();
    }

    /**
     * Unlike reload, debug is silently ignored when the plugin is not enabled.
     */
    public void debug(String message) {
        if (runtime != null) {
            runtime.debug(message);
        }
    }

    private OnePriceRuntime requireRuntime() {
        if (runtime == null) {
            throw new IllegalStateException("QSH-OnePrice is not enabled.");
        }
        return runtime;
    }
}
