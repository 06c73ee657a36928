/*
 * Checks that one-price shops keep their state across a QuickShop reload, a plugin disable and
 * re-enable, and deletion. It also covers rotation of the displayed item through the stock,
 * display settings that follow the backend, and the guards on buy and unlimited. Each test starts
 * from alice's shop of 2 dirt, 1 stone and 1 diamond at price 4.
 */
package top.galdetec.oneprice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ghostchu.quickshop.api.shop.Shop;

import java.lang.reflect.Field;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import top.galdetec.oneprice.shop.OnePriceShopRegistry;

class PersistenceTest extends ServerTestBase {
    Player alice;
    Block chest;
    Shop<?, ?> shop;

    @BeforeEach
    void shop() {
        alice = player("alice");
        chest = chest(0, new ItemStack(Material.DIRT, 2), new ItemStack(Material.STONE, 1), new ItemStack(Material.DIAMOND, 1));
        shop = onePrice(alice, chest, "4");
    }

    @Test
    void aQuickShopReloadRestoresTypeBehaviourAndTexts() {
        run(server.console, "qs reload");
        Shop<?, ?> reloaded = shopAt(chest);
        assertEquals("ONEPRICE", reloaded.shopType().identifier());
        // Right after the reload the shop already reports ONEPRICE, but a lookup by id 10001 stays
        // empty until one server tick has run.
        assertTrue(api.getShopManager().shopType(10001).isEmpty());
        server.tick();
        assertEquals("ONEPRICE", api.getShopManager().shopType(10001).orElseThrow().identifier());
        // 2 + 1 + 1 = 4 items left.
        assertEquals("One price: 4 left", sign(chest, 1));
        assertEquals("4 items", sign(chest, 2));
        Player bob = player("bob");
        bob.interact(Action.LEFT_CLICK_BLOCK, chest);
        assertEquals("One-price shop of alice", text(bob.messages.getFirst()));
    }

    @Test
    void disablingAndEnablingKeepsTheShops() {
        server.disablePlugin(plugin);
        run(server.console, "qs reload");
        // A shop loaded while the plugin is disabled comes back as SELLING.
        assertEquals("SELLING", shopAt(chest).shopType().identifier());
        server.enablePlugin(plugin);
        // Re-enabling finds the stored shop, and the stored record type was never rewritten.
        assertTrue(logged().contains("(id=10001, persisted-shops=1)"));
        assertEquals("ONEPRICE", shopAt(chest).shopType().identifier());
        assertEquals(10001, api.getDatabaseHelper().listShops(false).getFirst().getDataRecord().getType());
    }

    @Test
    void deletingAShopDropsItFromTheRegistry() throws ReflectiveOperationException {
        assertEquals(1, registry().size());
        api.getShopManager().deleteShop(shop);
        assertEquals(0, registry().size());
    }

    /**
     * Reads the private runtime field of the plugin, then that object's private registry field.
     * Renaming either field makes this throw NoSuchFieldException.
     */
    OnePriceShopRegistry registry() throws ReflectiveOperationException {
        Field runtime = QSHOnePrice.class.getDeclaredField("runtime");
        runtime.setAccessible(true);
        Field registry = OnePriceRuntime.class.getDeclaredField("registry");
        registry.setAccessible(true);
        return (OnePriceShopRegistry) registry.get(runtime.get(plugin));
    }

    @Test
    void theShownItemRotatesThroughTheStock() {
        // At one second, 20 ticks move the shown item one slot: stone, diamond, then back to dirt.
        config("display.rotation.interval-seconds", 1);
        for (Material next : new Material[] {Material.STONE, Material.DIAMOND, Material.DIRT}) {
            for (int tick = 0; tick < 20; tick++) {
                server.tick();
            }
            assertEquals(next, shop.getItem().getType());
        }
        config("display.rotation.enabled", false);
        for (int tick = 0; tick < 40; tick++) {
            server.tick();
        }
        // With rotation off, the item stays on dirt for 40 ticks.
        assertEquals(Material.DIRT, shop.getItem().getType());
    }

    @Test
    void displaysFollowTheBackendButKeepTheOwnersChoice() {
        Shop<?, ?> hidden = onePrice(alice, chest(2, new ItemStack(Material.DIRT)), "1");
        // The owner hides this shop's display by hand.
        hidden.setDisableDisplay(true);
        Shop<?, ?> normal = selling(alice, chest(4, new ItemStack(Material.DIRT)), "1");
        api.setDisplayEnabled(false);
        run(server.console, "oneprice reload");
        assertTrue(shop.isDisableDisplay());
        // With the backend display off, a reload hides one-price displays but leaves the selling
        // shop alone.
        assertFalse(normal.isDisableDisplay());
        // New one-price shops are created with the display already off.
        assertTrue(onePrice(alice, chest(6, new ItemStack(Material.DIRT)), "1").isDisableDisplay());
        api.setDisplayEnabled(true);
        run(server.console, "oneprice reload");
        assertFalse(shop.isDisableDisplay());
        // Turning the backend back on restores the display, except on the shop whose owner hid it.
        assertTrue(hidden.isDisableDisplay());
    }

    @Test
    void typeGuards() {
        alice.lookAt(chest, BlockFace.EAST);
        run(alice, "qs buy");
        // A one-price shop cannot switch to buying.
        assertEquals("One-price shops can only sell.", last(alice));
        Player admin = player("admin");
        admin.setOp(true);
        admin.lookAt(chest, BlockFace.EAST);
        run(admin, "qs unlimited");
        // An operator cannot make it unlimited either; the shop keeps its type and stays limited.
        assertEquals("One-price shops cannot be unlimited.", last(admin));
        assertEquals("ONEPRICE", shop.shopType().identifier());
        assertFalse(shop.isUnlimited());
        run(alice, "qs sell");
        run(server.console, "qs reload");
        server.tick();
        // /qs sell is accepted, and after a reload and a tick the shop loads as SELLING.
        assertEquals("SELLING", shopAt(chest).shopType().identifier());
    }
}
