/*
 * Covers the plugin lifecycle: registration and its log line, default files, the reload command,
 * and a clean unregister on disable. It also covers startup refusal or warnings for QuickShop and
 * Minecraft versions, one-time migration of a legacy config, and fallback of invalid settings on
 * reload. It checks that language files keep edits while gaining missing keys and that messages
 * follow each player's locale. boot restarts the server with a given Minecraft version and
 * QuickShop version, and logged returns what was written to the log.
 */
package top.galdetec.oneprice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTestBase {
    @Test
    void enablesRegistersReloadsAndDisablesCleanly() {
        assertTrue(plugin.isEnabled());
        assertTrue(logged().contains("Registered QuickShop shop type ONEPRICE (id=10001, persisted-shops=0) against QuickShop 6.3.0.0."));
        // Each default config and language file is written to the data folder on first enable.
        for (String file : List.of("config.yml", "lang/en-US.yml", "lang/zh-CN.yml", "lang/zh-TW.yml")) {
            assertTrue(new File(plugin.getDataFolder(), file).isFile(), file);
        }
        run(server.console, "oneprice reload");
        assertEquals("QSH-OnePrice reloaded.", text(server.console.messages.getLast()));

        Player alice = player("alice");
        alice.setOp(true);
        var shop = selling(alice, chest(0, new org.bukkit.inventory.ItemStack(org.bukkit.Material.DIRT, 3)), "2");
        alice.interact(org.bukkit.event.block.Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(0, 64, 0));
        // The conversion button shows up while the plugin is enabled.
        assertEquals("[Convert to one price]", last(alice));

        server.disablePlugin(plugin);
        // Disabling removes the shop type, the subcommands and every listener.
        assertTrue(api.getShopManager().shopType("ONEPRICE").isEmpty());
        assertTrue(api.getCommandManager().getRegisteredCommands().isEmpty());
        assertEquals(0, server.getPluginManager().listenerCount(plugin));
        alice.messages.clear();
        alice.interact(org.bukkit.event.block.Action.LEFT_CLICK_BLOCK, server.getWorld().getBlockAt(0, 64, 0));
        assertEquals("Unlimited: false", last(alice));
        // The panel falls back to QuickShop's last line, and the existing shop reports SELLING
        // again.
        assertEquals("SELLING", shop.shopType().identifier());
    }

    @Test
    void quickShopMissingOlderOrNewer() throws Exception {
        server.shutdown();
        // A null QuickShop version boots without QuickShop, and the plugin stays disabled.
        boot("1.21.4", null);
        assertFalse(plugin.isEnabled());
        assertTrue(logged().contains("QuickShop-Hikari must be installed and enabled first."));

        server.shutdown();
        boot("1.21.4", "6.2.9.9");
        assertFalse(plugin.isEnabled());
        assertTrue(logged().contains("QuickShop-Hikari 6.3.0.0 or newer is required; found 6.2.9.9."));

        server.shutdown();
        // Newer QuickShop and Minecraft versions still enable, each with its own warning.
        boot("1.21.5", "6.3.1.0");
        assertTrue(plugin.isEnabled());
        assertTrue(logged().contains("QuickShop-Hikari 6.3.1.0 is newer than the tested version 6.3.0.0. Starting in best-effort compatibility mode."));
        assertTrue(logged().contains("Minecraft 1.21.5 is newer than the tested baseline 1.21.4."));
    }

    @Test
    void legacyConfigIsMigratedOnceAndKeepsItsTimeout() throws Exception {
        server.shutdown();
        File config = root.resolve("plugins/QSH-OnePrice/config.yml").toFile();
        // A config in the legacy layout, with a top-level timeout and a messages section.
        Files.writeString(config.toPath(), "confirmation-timeout-seconds: 20\nmessages:\n  confirm: old\n");
        // Booting twice shows the migration result is stable; the second boot reads the already
        // migrated file.
        for (int start = 0; start < 2; start++) {
            boot("1.21.4", "6.3.0.0");
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(config);
            // The -1 default separates a missing key from a real value; the old 20 seconds has
            // moved under purchase.confirmation.
            assertEquals(20, saved.getLong("purchase.confirmation.timeout-seconds", -1));
            assertFalse(saved.contains("confirmation-timeout-seconds") || saved.contains("messages"));
            assertEquals(1, saved.getInt("config-version", -1));
            server.shutdown();
        }
        boot("1.21.4", "6.3.0.0");
    }

    @Test
    void reloadIgnoresANewTypeIdAndInvalidSettingsFallBack() {
        // These invalid values are set directly; the config call below brings in the changed type
        // id, and the reload it causes reports all five.
        plugin.getConfig().set("purchase.max-items-per-click", 0);
        plugin.getConfig().set("sign.stock-count-mode", "heaps");
        plugin.getConfig().set("creation.empty-placeholder-material", "WATER");
        plugin.getConfig().set("display.rotation.interval-seconds", -3);
        config("shop-type-id", 20000);
        String warnings = logged();
        assertTrue(warnings.contains("Ignoring changed shop-type-id 20000 during reload; restart after restoring it to 10001."));
        assertTrue(warnings.contains("purchase.max-items-per-click must be positive; using 1."));
        assertTrue(warnings.contains("Invalid sign.stock-count-mode 'heaps'; using ITEMS."));
        assertTrue(warnings.contains("Invalid creation.empty-placeholder-material 'WATER'; using CHEST."));
        assertTrue(warnings.contains("display.rotation.interval-seconds must be positive; using 15."));
        // The running type keeps id 10001 despite the new setting.
        assertEquals(10001, api.getShopManager().shopType("ONEPRICE").orElseThrow().id());
    }

    @Test
    void translationsFollowTheLocaleAndLangFilesKeepEdits() throws IOException {
        File english = new File(plugin.getDataFolder(), "lang/en-US.yml");
        // The English file is cut down to a single edited key.
        Files.writeString(english.toPath(), "no-permission: 'Nope.'\n");
        config("localization.fallback-locale", "zh-CN");
        YamlConfiguration merged = YamlConfiguration.loadConfiguration(english);
        assertEquals("Nope.", merged.getString("no-permission", null));
        // The reload kept the edit and added back the missing reload-complete line.
        assertEquals("<green>QSH-OnePrice reloaded.", merged.getString("reload-complete", null));

        Player hongKong = player("hk");
        hongKong.setLocale("zh_hk");
        Player german = player("de");
        german.setLocale("de_de");
        Player american = player("us");
        for (Player player : List.of(hongKong, german, american)) {
            // None of these players may reload, so each receives the no-permission text in their
            // locale.
            run(player, "oneprice reload");
        }
        // zh_hk is answered from the traditional text, de_de falls back to the configured zh-CN,
        // and the default player gets the edited English line.
        assertEquals("你沒有權限這樣做。", last(hongKong));
        assertEquals("你没有权限这样做。", last(german));
        assertEquals("Nope.", last(american));
    }
}
