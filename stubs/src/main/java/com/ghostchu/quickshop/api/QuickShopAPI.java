// Stand-in for QuickShop-Hikari's API: the managers of the running stand-in QuickShop-Hikari plugin.
package com.ghostchu.quickshop.api;

import com.ghostchu.quickshop.api.command.CommandManager;
import com.ghostchu.quickshop.api.database.DatabaseHelper;
import com.ghostchu.quickshop.api.economy.EconomyManager;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperManager;
import com.ghostchu.quickshop.api.localization.text.TextManager;
import com.ghostchu.quickshop.api.shop.ItemMatcher;
import com.ghostchu.quickshop.api.shop.ShopControlPanelManager;
import com.ghostchu.quickshop.api.shop.ShopItemBlackList;
import com.ghostchu.quickshop.api.shop.ShopManager;
import com.ghostchu.quickshop.api.shop.interaction.InteractionManager;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public final class QuickShopAPI {
    private static QuickShopAPI instance;
    private final JavaPlugin plugin;
    private final TextManager textManager = new TextManager();
    private final ShopManager shopManager = new ShopManager(this);
    private final ShopControlPanelManager shopControlPanelManager = new ShopControlPanelManager(this);
    private final CommandManager commandManager = new CommandManager();
    private final DatabaseHelper databaseHelper = new DatabaseHelper();
    private final InteractionManager interactionManager = new InteractionManager();
    private final EconomyManager economyManager = new EconomyManager();
    private final InventoryWrapperManager inventoryWrapperManager = new InventoryWrapperManager();
    private final ItemMatcher itemMatcher = new ItemMatcher();
    private final ShopItemBlackList shopItemBlackList = new ShopItemBlackList();
    private final Object displayManager = new Object();
    private boolean displayEnabled = true;

    public QuickShopAPI(JavaPlugin plugin) {
        this.plugin = plugin;
        instance = this;
        resetBuiltIns();
    }

    public static QuickShopAPI getInstance() {
        return instance;
    }

    public static JavaPlugin getPluginInstance() {
        return instance.plugin;
    }

    /** Shop types, interaction behaviours and texts start again with the built-in ones only. */
    public void resetBuiltIns() {
        shopManager.resetShopTypes();
        interactionManager.reset();
        textManager.reset();
    }

    public void callEvent(Event event) {
        plugin.getServer().getPluginManager().callEvent(event);
    }

    public TextManager getTextManager() {
        return textManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public ShopControlPanelManager getShopControlPanelManager() {
        return shopControlPanelManager;
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public InteractionManager getInteractionManager() {
        return interactionManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public InventoryWrapperManager getInventoryWrapperManager() {
        return inventoryWrapperManager;
    }

    public ItemMatcher getItemMatcher() {
        return itemMatcher;
    }

    public ShopItemBlackList getShopItemBlackList() {
        return shopItemBlackList;
    }

    public boolean isDisplayEnabled() {
        return displayEnabled;
    }

    public void setDisplayEnabled(boolean displayEnabled) {
        this.displayEnabled = displayEnabled;
    }

    /** Present while the display backend runs. */
    public Object getDisplayManager() {
        return displayEnabled ? displayManager : null;
    }
}
