/*
 * Reads the plugin's configuration into typed fields, checking each value and falling back to a
 * default with a logged warning when a value is invalid. loadInitial and reload both call load,
 * which overwrites every field from plugin.getConfig(). loadInitial also records the shop type id;
 * reload later puts that id back if the file changed it. Callers must run loadInitial before
 * reload: otherwise the recorded id is still -1 and reload would replace any loaded id with -1.
 * The getters return whatever the last load stored.
 */
package top.galdetec.oneprice.config;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginSettings {
    private final JavaPlugin plugin;
    public enum StockCountMode {ITEMS, STACKS}
    /**
     * Stays -1 until loadInitial copies the loaded id; reload compares against it.
     */
    private int registeredTypeId = -1;
    private int typeId; private boolean quickCreateEnabled; private boolean convertExistingEnabled;
    private long creationTimeoutSeconds; private boolean confirmationEnabled;
    private long confirmationTimeoutSeconds;
    private int maxItemsPerClick; private boolean leftClickPreviewEnabled;
    private boolean chatPanelEnabled;
    private boolean blockAutomation; private boolean displayRotationEnabled;
    private long displayRotationIntervalSeconds;
    private boolean showStock; private StockCountMode stockCountMode;
    private String fallbackLocale; private boolean debug;
    private Material emptyPlaceholderMaterial;

    public PluginSettings(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before reload, because it is the only place registeredTypeId is set.
     */
    public void loadInitial() {
        load();
        registeredTypeId = typeId;
    }

    /**
     * Every setting except the type id takes its new value. For example, if shop-type-id changes
     * from 10001 to 10002, a warning is logged and typeId stays 10001.
     */
    public void reload() {
        load();
        if (typeId != registeredTypeId) {
            plugin.getLogger().warning("Ignoring changed shop-type-id " + typeId
                    + " during reload; restart after restoring it to " + registeredTypeId + ".");
            typeId = registeredTypeId;
        }
    }

    private void load() {
        FileConfiguration config = plugin.getConfig();
        // A newer version only logs a warning; loading carries on with the keys this method knows.
        int configVersion = config.getInt("config-version", 1);
        if (configVersion > 1) {
            plugin.getLogger().warning("config-version " + configVersion
                    + " is newer than this plugin understands (1). Unknown settings will be ignored.");
        }

        typeId = config.getInt("shop-type-id", 10001);

        quickCreateEnabled = config.getBoolean("creation.quick-create-enabled", true);
        convertExistingEnabled = config.getBoolean("creation.convert-existing-enabled", true);
        creationTimeoutSeconds = positive(config.getLong("creation.pending-timeout-seconds", 30L),
                30L, "creation.pending-timeout-seconds");

        confirmationEnabled = config.getBoolean("purchase.confirmation.enabled", true);
        // The old top-level key only supplies the default for the nested key, so the nested key
        // wins when both exist. With only confirmation-timeout-seconds: 12 the result is 12, and
        // with neither key it is 8. A nested value of 0 falls back to 8, not to the legacy value.
        long legacyTimeout = config.getLong("confirmation-timeout-seconds", 8L);
        confirmationTimeoutSeconds = positive(
                config.getLong("purchase.confirmation.timeout-seconds", legacyTimeout),
                8L, "purchase.confirmation.timeout-seconds");
        int configuredMaximum = config.getInt("purchase.max-items-per-click", 64);
        // Clamps to at least 1, so 0 or -5 becomes 1; the default is 64.
        maxItemsPerClick = Math.max(1, configuredMaximum);
        if (configuredMaximum < 1) {
            plugin.getLogger().warning("purchase.max-items-per-click must be positive; using 1.");
        }

        leftClickPreviewEnabled = config.getBoolean("inventory.left-click-preview-enabled", false);
        chatPanelEnabled = config.getBoolean("panel.replace-trade-prompt", true);
        blockAutomation = config.getBoolean("inventory.block-automation", true);

        displayRotationEnabled = config.getBoolean("display.rotation.enabled", true);
        displayRotationIntervalSeconds = positive(
                config.getLong("display.rotation.interval-seconds", 15L),
                15L, "display.rotation.interval-seconds");

        showStock = config.getBoolean("sign.show-stock", true);
        fallbackLocale = config.getString("localization.fallback-locale", "en-US");
        debug = config.getBoolean("logging.debug", false);

        String countMode = config.getString("sign.stock-count-mode", "ITEMS");
        try {
            // Upper-casing with Locale.ROOT makes the match case-insensitive and independent of
            // the server locale, so "stacks" gives STACKS. Any unknown name falls back to ITEMS.
            stockCountMode = StockCountMode.valueOf(countMode.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            stockCountMode = StockCountMode.ITEMS;
            plugin.getLogger().warning("Invalid sign.stock-count-mode '" + countMode + "'; using ITEMS.");
        }

        String materialName = config.getString("creation.empty-placeholder-material", "CHEST");
        Material material = Material.matchMaterial(materialName);
        // Rejects names matchMaterial cannot resolve, materials that are not items, and air, so
        // the placeholder is always a real item, with CHEST as the fallback.
        if (material == null || !material.isItem() || material.isAir()) {
            emptyPlaceholderMaterial = Material.CHEST;
            plugin.getLogger().warning("Invalid creation.empty-placeholder-material '"
                    + materialName + "'; using CHEST.");
        } else {
            emptyPlaceholderMaterial = material;
        }
    }

    /**
     * Keeps values above zero and replaces zero or negative ones with the fallback. For example,
     * creation.pending-timeout-seconds: -3 becomes 30 and logs a warning naming the path.
     */
    private long positive(long value, long fallback, String path) {
        if (value > 0L) return value;
        plugin.getLogger().warning(path + " must be positive; using " + fallback + ".");
        return fallback;
    }

    /**
     * Before loadInitial runs, these return Java field defaults (0, false or null).
     */
    public int typeId() { return typeId; }
    public boolean quickCreateEnabled() { return quickCreateEnabled; }
    public boolean convertExistingEnabled() { return convertExistingEnabled; }
    public long creationTimeoutSeconds() { return creationTimeoutSeconds; }
    public boolean confirmationEnabled() { return confirmationEnabled; }
    public long confirmationTimeoutSeconds() { return confirmationTimeoutSeconds; }
    public int maxItemsPerClick() { return maxItemsPerClick; }
    public boolean leftClickPreviewEnabled() { return leftClickPreviewEnabled; }
    public boolean chatPanelEnabled() { return chatPanelEnabled; }
    public boolean blockAutomation() { return blockAutomation; }
    public boolean displayRotationEnabled() { return displayRotationEnabled; }
    public long displayRotationIntervalSeconds() { return displayRotationIntervalSeconds; }
    public boolean showStock() { return showStock; }
    public StockCountMode stockCountMode() { return stockCountMode; }
    public String fallbackLocale() { return fallbackLocale; }
    public boolean debug() { return debug; }
    public Material emptyPlaceholderMaterial() { return emptyPlaceholderMaterial; }
}
