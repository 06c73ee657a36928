/*
 * Builds, wires and tears down one-price shop support on top of QuickShop. enable migrates and
 * saves the config, validates and registers the ONEPRICE shop type, then creates the services,
 * listeners, panel and commands. These share one settings object, one localizer and one stock
 * service. Each piece is kept in a field so that disable can undo its registration. reload and
 * refreshAfterQuickShopReload use those fields without null checks, so they depend on enable
 * having finished, while disable checks every field because enable can stop partway.
 */
package top.galdetec.oneprice;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.command.CommandContainer;
import com.ghostchu.quickshop.api.shop.IShopType;
import com.ghostchu.quickshop.api.shop.Shop;

import java.time.Duration;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

import top.galdetec.oneprice.command.OnePriceCommand;
import top.galdetec.oneprice.command.ReloadCommand;
import top.galdetec.oneprice.config.PluginSettings;
import top.galdetec.oneprice.listener.OnePriceListener;
import top.galdetec.oneprice.localization.Localizer;
import top.galdetec.oneprice.panel.OnePriceConvertPanel;
import top.galdetec.oneprice.panel.OnePriceModeComponent;
import top.galdetec.oneprice.panel.PanelService;
import top.galdetec.oneprice.panel.TradeBehaviorBridge;
import top.galdetec.oneprice.permission.Permissions;
import top.galdetec.oneprice.shop.DisplayBackendGuard;
import top.galdetec.oneprice.shop.DisplayRotationService;
import top.galdetec.oneprice.shop.OnePriceShopRegistry;
import top.galdetec.oneprice.shop.OnePriceShops;
import top.galdetec.oneprice.shop.OnePriceType;
import top.galdetec.oneprice.shop.StockService;
import top.galdetec.oneprice.transaction.ConfirmationStore;

final class OnePriceRuntime {
    private final QSHOnePrice plugin;
    /**
     * Every field below stays null until enable reaches its assignment, which is why disable tests
     * them one by one.
     */
    private QuickShopAPI quickShop;
    private OnePriceType onePriceType;
    private CommandContainer command;
    private ConfirmationStore confirmations;
    private Localizer localizer;
    private PluginSettings settings;
    private OnePriceListener listener;
    private OnePriceConvertPanel convertPanel;
    private DisplayRotationService displayRotation;
    private OnePriceShopRegistry registry;
    private PanelService panelService;
    private TradeBehaviorBridge tradeBehavior;
    private DisplayBackendGuard displayBackend;

    OnePriceRuntime(QSHOnePrice plugin) {
        this.plugin = plugin;
    }

    void enable() {
        plugin.saveDefaultConfig();
        // Migration runs after the default file is saved but before copyDefaults, so legacy keys
        // are rewritten before the bundled defaults are merged in and the result is written back.
        migrateLegacyConfig();
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();

        this.quickShop = QuickShopAPI.getInstance();
        this.displayBackend = new DisplayBackendGuard(plugin, quickShop);
        this.settings = new PluginSettings(plugin);
        settings.loadInitial();
        this.localizer = new Localizer(plugin, quickShop.getTextManager());
        localizer.registerTranslations(settings.fallbackLocale());

        int typeId = settings.typeId();
        // Validation comes before addShopType, so a clashing id or name aborts enable before this
        // type is added.
        validateTypeId(typeId);
        StockService stockService = new StockService(plugin, quickShop);
        this.onePriceType = new OnePriceType(typeId, stockService);
        quickShop.getShopManager().addShopType(onePriceType);
        this.registry = new OnePriceShopRegistry(quickShop, onePriceType);
        // Walks the shops QuickShop already loaded, calling update only for ONEPRICE shops whose
        // display reconcile returns true.
        for (Shop<?, ?> shop : quickShop.getShopManager().getLoadedShops()) {
            if (OnePriceShops.isOnePrice(shop) && displayBackend.reconcile(shop)) {
                shop.update();
            }
        }
        // The timeout is configured in seconds. reload later adjusts this same store through
        // setTimeout, so the listener that receives it here sees the new value.
        this.confirmations = new ConfirmationStore(Duration.ofSeconds(settings.confirmationTimeoutSeconds()));
        this.panelService = new PanelService(quickShop, localizer, settings, stockService);
        this.tradeBehavior = new TradeBehaviorBridge(quickShop, settings, panelService);
        // install pairs with restore in disable and runs again after a QuickShop reload.
        tradeBehavior.install();
        OnePriceModeComponent modeComponent = new OnePriceModeComponent(plugin, localizer, settings, panelService);
        this.listener = new OnePriceListener(plugin, quickShop, confirmations, localizer, settings, stockService, registry, panelService, modeComponent);
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
        this.convertPanel = new OnePriceConvertPanel(plugin, localizer, settings, panelService);
        quickShop.getShopControlPanelManager().register(convertPanel);
        this.displayRotation = new DisplayRotationService(plugin, quickShop, settings, stockService, displayBackend);
        displayRotation.restart();

        // The same handler object is registered as an event listener and also serves as the
        // executor of the "oneprice" subcommand under QuickShop's command manager.
        OnePriceCommand commandHandler = new OnePriceCommand(plugin, quickShop, onePriceType, localizer, settings, stockService, registry, panelService, displayBackend);
        plugin.getServer().getPluginManager().registerEvents(commandHandler, plugin);
        this.command = CommandContainer.builder()
                .prefix("oneprice")
                .permission(Permissions.COMMAND)
                .description(locale -> localizer.component(locale, "command-description"))
                .executor(commandHandler)
                .build();
        quickShop.getCommandManager().registerCmd(command);
        ReloadCommand reloadCommand = new ReloadCommand(plugin, localizer);
        // The standalone command must be declared in the plugin description. When it is absent,
        // enable throws after the earlier registrations are already in place.
        PluginCommand standaloneCommand = plugin.getCommand("oneprice");
        if (standaloneCommand == null) {
            throw new IllegalStateException("Missing oneprice command declaration in plugin.yml");
        }
        standaloneCommand.setExecutor(reloadCommand);
        standaloneCommand.setTabCompleter(reloadCommand);

        plugin.getLogger().info("Registered QuickShop shop type ONEPRICE (id=" + typeId + ", persisted-shops=" + registry.size() + ") against QuickShop " + QuickShopAPI.getPluginInstance().getPluginMeta().getVersion() + ".");
    }

    /**
     * Undoes enable's registrations. Each step is guarded so that a runtime whose enable stopped
     * partway can still be torn down.
     */
    void disable() {
        if (displayRotation != null) {
            displayRotation.stop();
        }
        if (listener != null) {
            listener.shutdown();
        }
        if (tradeBehavior != null) {
            tradeBehavior.restore();
        }
        if (quickShop != null && convertPanel != null) {
            quickShop.getShopControlPanelManager().unregister(convertPanel);
        }
        if (quickShop != null && command != null) {
            quickShop.getCommandManager().unregisterCmd(command);
        }
        // The type is removed only when the object registered under its id is this exact instance
        // (reference comparison), so a different type now holding that id is left alone.
        if (quickShop != null && onePriceType != null && quickShop.getShopManager().shopType(onePriceType.id()).orElse(null) == onePriceType) {
            quickShop.getShopManager().removeShopType(onePriceType.id());
        }
        if (confirmations != null) {
            confirmations.clear();
        }
    }

    void reload(CommandSender sender) {
        // Steps follow the same order as enable: reread, migrate, merge defaults, save, then push
        // the new values into settings, the confirmation timeout, translations, shop presentation
        // and rotation.
        plugin.reloadConfig();
        migrateLegacyConfig();
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        settings.reload();
        confirmations.setTimeout(Duration.ofSeconds(settings.confirmationTimeoutSeconds()));
        localizer.registerTranslations(settings.fallbackLocale());
        refreshLoadedShopPresentation();
        displayRotation.restart();
        localizer.send(sender, "reload-complete");
    }

    /**
     * Used after QuickShop reloads. The config is not reread; the type, trade behavior,
     * translations and registry are restored first, then shops are refreshed and rotation
     * restarted.
     */
    void refreshAfterQuickShopReload() {
        ensureShopTypeRegistered();
        tradeBehavior.install();
        localizer.registerTranslations(settings.fallbackLocale());
        registry.restoreLoadedShops();
        refreshLoadedShopPresentation();
        displayRotation.restart();
    }

    void debug(String message) {
        if (settings != null && settings.debug()) {
            plugin.getLogger().info("[debug] " + message);
        }
    }

    /**
     * Every loaded ONEPRICE shop gets setSignText, while update runs only when reconcile returns
     * true.
     */
    private void refreshLoadedShopPresentation() {
        for (Shop<?, ?> shop : quickShop.getShopManager().getLoadedShops()) {
            if (OnePriceShops.isOnePrice(shop)) {
                if (displayBackend.reconcile(shop)) {
                    shop.update();
                }
                shop.setSignText();
            }
        }
    }

    /**
     * Example: a config with "confirmation-timeout-seconds: 12", a messages section and no
     * config-version ends with purchase.confirmation.timeout-seconds set to 12, the old key and
     * messages removed and config-version set to 1, all saved in one write.
     */
    private void migrateLegacyConfig() {
        boolean changed = false;
        // contains with ignoreDefault true checks only the loaded file, so a bundled default for
        // the new key doesn't block the migration.
        if (plugin.getConfig().contains("confirmation-timeout-seconds")
                && !plugin.getConfig().contains("purchase.confirmation.timeout-seconds", true)) {
            plugin.getConfig().set("purchase.confirmation.timeout-seconds",
                    plugin.getConfig().getLong("confirmation-timeout-seconds", 8));
            plugin.getConfig().set("confirmation-timeout-seconds", null);
            changed = true;
        }
        if (plugin.getConfig().contains("messages")) {
            plugin.getConfig().set("messages", null);
            changed = true;
        }
        if (!plugin.getConfig().contains("config-version")) {
            plugin.getConfig().set("config-version", 1);
            changed = true;
        }
        // The config is saved and a log line written only when a step changed something, so a
        // config that is already migrated is not rewritten.
        if (changed) {
            plugin.saveConfig();
            plugin.getLogger().info("Migrated legacy QSH-OnePrice configuration to config-version 1.");
        }
    }

    /**
     * Example: with config id 5, a non-ONEPRICE type at id 5 throws, and ONEPRICE already
     * registered at id 7 also throws. Negative ids are rejected before QuickShop is queried.
     */
    private void validateTypeId(int typeId) {
        if (typeId < 0) {
            throw new IllegalStateException("shop-type-id must be zero or greater");
        }
        IShopType byId = quickShop.getShopManager().shopType(typeId).orElse(null);
        if (byId != null && !OnePriceShops.isOnePrice(byId)) {
            throw new IllegalStateException("QuickShop shop type id " + typeId + " is already used by " + byId.identifier());
        }
        IShopType byName = quickShop.getShopManager().shopType(OnePriceType.IDENTIFIER).orElse(null);
        if (byName != null && byName.id() != typeId) {
            throw new IllegalStateException("QuickShop shop type ONEPRICE is already registered with id " + byName.id() + ", but config.yml specifies " + typeId);
        }
    }

    /**
     * A missing type is added again. An id taken by another type is only logged, so the rest of
     * the refresh still runs. An ONEPRICE type already at the id is left as it is.
     */
    private void ensureShopTypeRegistered() {
        IShopType registered = quickShop.getShopManager().shopType(onePriceType.id()).orElse(null);
        if (registered == null) {
            quickShop.getShopManager().addShopType(onePriceType);
        } else if (!OnePriceShops.isOnePrice(registered)) {
            plugin.getLogger().severe("Cannot restore ONEPRICE shop type after QuickShop reload: id " + onePriceType.id() + " is now owned by " + registered.identifier() + ".");
        }
    }

}
