/*
 * Drives /qs oneprice end to end on a test server: quick creation from a price while looking at a
 * container, conversion of an owned selling shop, toggling by runtime shop id, the reload
 * subcommand and its completion, the stock line on the sign, and the refusal messages. Each test
 * builds players and chests through ServerTestBase helpers. It then checks shop type identifiers,
 * stored database records and the last chat line the player received.
 */
package top.galdetec.oneprice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ghostchu.quickshop.api.database.bean.ShopRecord;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class OnePriceCommandTest extends ServerTestBase {
    @Test
    void quickCreateMakesALimitedOnePriceShop() {
        Player alice = player("alice");
        Block chest = chest(0, null, new ItemStack(Material.DIRT, 10), new ItemStack(Material.STONE, 5));
        // The leading null leaves the first slot empty, so the shop's item is taken from the first
        // stocked slot, DIRT.
        Shop<?, ?> shop = onePrice(alice, chest, "5");
        assertEquals("ONEPRICE", shop.shopType().identifier());
        assertFalse(shop.isUnlimited());
        assertEquals(Material.DIRT, shop.getItem().getType());
        // One item per trade even though the slot holds 10.
        assertEquals(1, shop.getItem().getAmount());
        // The stock line on the sign counts every slot: 10 dirt + 5 stone = 15.
        assertEquals("15 items", sign(chest, 2));
        assertEquals("One-price shop created: every item inside sells for 5.", last(alice));
        ShopRecord record = api.getDatabaseHelper().listShops(false).getFirst();
        // 10001 is the id the ONEPRICE type registers under, as the lifecycle test's log line
        // shows, so the type is stored in the database and not only held in memory.
        assertEquals(10001, record.getDataRecord().getType());
        assertEquals(Material.DIRT, record.getDataRecord().item().getType());

        Shop<?, ?> empty = onePrice(alice, chest(4), "1");
        // A container with no stock falls back to the CHEST placeholder item, the same default the
        // lifecycle test shows for creation.empty-placeholder-material.
        assertEquals(Material.CHEST, empty.getItem().getType());

        Block pending = chest(6, new ItemStack(Material.STONE));
        Block expired = chest(8, new ItemStack(Material.STONE));
        // Both requests carry a rejected price. The test relies on each request staying attached
        // to its chest for a while, so a plain QuickShop creation made soon after still turns into
        // a one-price shop.
        onePrice(alice, pending, "cheap");
        onePrice(alice, expired, "cheap");
        assertEquals("ONEPRICE", selling(alice, pending, "2").shopType().identifier());
        // 600 ticks is 30 seconds at the server's 20 ticks per second. That is long enough for the
        // request on the expired chest to lapse, while the pending chest was already used before
        // the wait.
        for (int tick = 0; tick < 30 * 20; tick++) {
            server.tick();
        }
        assertEquals("SELLING", selling(alice, expired, "2").shopType().identifier());
    }

    @Test
    void convertTurnsAnOwnedSellingShopIntoOnePrice() {
        Player alice = player("alice");
        Block chest = chest(0, new ItemStack(Material.STONE, 2), new ItemStack(Material.DIRT, 3));
        Shop<?, ?> shop = selling(alice, chest, "2");
        ((org.bukkit.block.Container) chest.getState(false)).getInventory().setItem(0, null);
        // A bare /qs oneprice acts on the shop the player is looking at.
        alice.lookAt(chest, BlockFace.EAST);
        run(alice, "qs oneprice");
        assertEquals("This shop now sells every item inside at one price.", last(alice));
        assertEquals("ONEPRICE", shop.shopType().identifier());
        assertEquals(Material.DIRT, shop.getItem().getType());
        assertEquals("3 items", sign(chest, 2));
    }

    @Test
    void toggleConvertsAndReverts() {
        Player alice = player("alice");
        Block chest = chest(0, new ItemStack(Material.STONE, 2));
        Shop<?, ?> shop = selling(alice, chest, "2");
        // Toggling works by runtime id without looking at the shop; the second identical call
        // reverts it.
        run(alice, "qs oneprice toggle " + shop.getRuntimeRandomUniqueId());
        assertEquals("ONEPRICE", shop.shopType().identifier());
        run(alice, "qs oneprice toggle " + shop.getRuntimeRandomUniqueId());
        assertEquals("This shop is a normal selling shop again.", last(alice));
        assertEquals("SELLING", shop.shopType().identifier());
        // After reverting, the stored record type is back to 0, not 10001.
        assertEquals(0, api.getDatabaseHelper().listShops(false).getFirst().getDataRecord().getType());
        run(server.console, "qs reload");
        server.tick();
        // A QuickShop reload followed by a tick still loads the shop as SELLING, so the revert was
        // saved.
        assertEquals("SELLING", shopAt(chest).shopType().identifier());

        run(alice, "qs oneprice toggle " + java.util.UUID.randomUUID());
        assertEquals("That one-price shop was not found.", last(alice));
        // An id that does not parse as a UUID gets the same not-found reply as an unknown UUID.
        run(alice, "qs oneprice toggle not-a-uuid");
        assertEquals("That one-price shop was not found.", last(alice));
    }

    @Test
    void reloadSubcommandAndCompletion() {
        Player admin = player("admin");
        admin.setOp(true);
        Player guest = player("guest");
        // Under /qs oneprice, the reload suggestion is shown only to the operator, next to the
        // price placeholder.
        assertEquals(List.of("<price>", "reload"), server.tabComplete(admin, "qs oneprice "));
        assertEquals(List.of("<price>"), server.tabComplete(guest, "qs oneprice "));
        // The standalone /oneprice command completes through ReloadCommand's prefix match.
        assertEquals(List.of("reload"), server.tabComplete(admin, "oneprice re"));
        run(admin, "qs oneprice reload");
        assertEquals("QSH-OnePrice reloaded.", last(admin));
        run(guest, "qs oneprice reload");
        assertEquals("You do not have permission to do that.", last(guest));
        // The standalone command applies the same permission as the subcommand.
        run(guest, "oneprice reload");
        assertEquals("You do not have permission to do that.", last(guest));
        run(admin, "oneprice");
        // No arguments produce the usage line.
        assertEquals("Usage: /oneprice reload", last(admin));
    }

    @Test
    void signStockLineCountsItemsOrStacksOrIsBlank() {
        // 64 + 6 dirt, 70 items in two slots.
        Block chest = chest(0, new ItemStack(Material.DIRT, 64), new ItemStack(Material.DIRT, 6));
        onePrice(player("alice"), chest, "1");
        assertEquals("70 items", sign(chest, 2));
        config("sign.stock-count-mode", "stacks");
        assertEquals("2 stacks", sign(chest, 2));
        config("sign.show-stock", false);
        assertEquals("", sign(chest, 2));
        assertEquals("One price: 70 left", sign(chest, 1));
    }

    @Test
    void refusals() {
        Player alice = player("alice");
        Block stone = server.getWorld().getBlockAt(9, 64, 0);
        // A plain stone block is not a container, so both command forms below are refused with
        // their own messages.
        stone.setType(Material.STONE);
        alice.lookAt(stone, BlockFace.EAST);
        run(alice, "qs oneprice 5");
        assertEquals("Look at a container to create a one-price shop.", last(alice));
        run(alice, "qs oneprice");
        assertEquals("Look at a shop to convert it.", last(alice));
        // Three arguments fit neither form.
        run(alice, "qs oneprice 1 2 3");
        assertEquals("Usage: /qs oneprice <price>, or /qs oneprice alone while looking at your shop", last(alice));

        Block chest = chest(0, new ItemStack(Material.DIRT, 1));
        // An unparsable price creates nothing, and the helper returns null.
        assertNull(onePrice(alice, chest, "cheap"));
        assertEquals("'cheap' is not a valid price.", last(alice));
        Shop<?, ?> shop = onePrice(alice, chest, "5");
        run(alice, "qs oneprice 6");
        // Quick creation never reprices an existing shop.
        assertEquals("That is already a shop; change its price with QuickShop, or look at an empty container to use /qs oneprice <price>.", last(alice));
        run(alice, "qs oneprice");
        assertEquals("This shop already sells at one price.", last(alice));

        Player bob = player("bob");
        Shop<?, ?> normal = selling(alice, chest(2, new ItemStack(Material.STONE, 1)), "1");
        run(bob, "qs oneprice toggle " + normal.getRuntimeRandomUniqueId());
        // Bob is not the owner, so he is refused whether the target is a selling shop or a
        // one-price shop.
        assertEquals("You may not change this shop.", last(bob));
        run(bob, "qs oneprice toggle " + shop.getRuntimeRandomUniqueId());
        assertEquals("You may not change this shop.", last(bob));
        bob.setPermission("qshoneprice.command.create", false);
        bob.lookAt(chest(6), BlockFace.EAST);
        run(bob, "qs oneprice 5");
        // With creation denied, bob is refused even while looking at an empty chest.
        assertEquals("You do not have permission to do that.", last(bob));
        bob.setPermission("qshoneprice.command", false);
        run(bob, "qs oneprice 5");
        assertEquals("You do not have permission to do that.", last(bob));

        Player admin = player("admin");
        admin.setOp(true);
        // The chest at x = 2 holds the normal shop; the operator makes it unlimited.
        admin.lookAt(server.getWorld().getBlockAt(2, 64, 0), BlockFace.EAST);
        run(admin, "qs unlimited");
        run(alice, "qs oneprice toggle " + normal.getRuntimeRandomUniqueId());
        // An unlimited shop cannot be converted.
        assertEquals("One-price shops cannot be unlimited.", last(alice));

        config("creation.quick-create-enabled", false);
        config("creation.convert-existing-enabled", false);
        // With both feature switches off, each form gets its own disabled message.
        run(alice, "qs oneprice 5");
        assertEquals("Quick creation of one-price shops is disabled.", last(alice));
        run(alice, "qs oneprice");
        assertEquals("Converting shops to one price is disabled.", last(alice));
        // The refused conversions left the unlimited flag untouched.
        assertTrue(normal.isUnlimited());
    }
}
