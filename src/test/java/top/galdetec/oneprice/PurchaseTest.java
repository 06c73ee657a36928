/*
 * Exercises buying from a one-price shop by clicking items in its open chest. It checks the
 * confirmation round, how each click action sets the count, the refusals, the confirmation bypass,
 * that nothing changes on a failed sale, and the guards against drags, hoppers and inserting
 * items. The owner is shown clicking freely. Each test starts with 10 dirt and 5 stone at 2.5
 * each, and bob holds 100.
 */
package top.galdetec.oneprice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ghostchu.quickshop.api.shop.Shop;

import java.util.Arrays;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PurchaseTest extends ServerTestBase {
    Player alice;
    Player bob;
    Block chest;
    Shop<?, ?> shop;

    @BeforeEach
    void shop() {
        alice = player("alice");
        bob = player("bob");
        chest = chest(0, new ItemStack(Material.DIRT, 10), new ItemStack(Material.STONE, 5));
        shop = onePrice(alice, chest, "2.5");
        api.getEconomyManager().provider().setBalance(bob.getUniqueId(), 100);
    }

    Inventory stock() {
        // getState(false) returns the live block state, so this is the chest's real inventory
        // rather than a snapshot.
        return ((Container) chest.getState(false)).getInventory();
    }

    static int held(Player player, Material material) {
        // Sums the amount across every storage stack of that material.
        return Arrays.stream(player.getInventory().getStorageContents())
                .filter(item -> item != null && item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void aConfirmedClickBuysTheStack() {
        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        // Right-clicking opens the shop's own container, not a copy.
        assertSame(stock(), bob.getOpenInventory().getTopInventory());
        assertTrue(bob.click(1, InventoryAction.PICKUP_ALL, false).isCancelled());
        // The first click is cancelled and asks for confirmation: 5 stone at 2.5 costs $12.50.
        assertEquals("Click again to buy 5 item(s) for $12.50.", last(bob));
        assertEquals(0, held(bob, Material.STONE));
        bob.click(1, InventoryAction.PICKUP_ALL, false);
        assertEquals(5, held(bob, Material.STONE));
        assertNull(stock().getItem(1));
        // 100 - 12.5 = 87.5 for bob, and alice receives the 12.5.
        assertEquals(87.5, api.getEconomyManager().provider().getBalance(bob.getUniqueId()));
        assertEquals(12.5, api.getEconomyManager().provider().getBalance(alice.getUniqueId()));
        assertEquals(Material.STONE, shop.getItem().getType());
        // Only the 10 dirt remain.
        assertEquals("10 items", sign(chest, 2));
    }

    @Test
    void clicksThatAskForTheRightCountOrAreRefused() {
        Block normal = chest(3, new ItemStack(Material.DIRT, 1));
        selling(alice, normal, "1");
        assertTrue(bob.interact(Action.RIGHT_CLICK_BLOCK, normal).isCancelled());
        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        // Half of 10 dirt asks for 5; a later click replaces the pending amount, so none of these
        // clicks buy.
        bob.click(0, InventoryAction.PICKUP_HALF, false);
        assertEquals("Click again to buy 5 item(s) for $12.50.", last(bob));
        bob.click(0, InventoryAction.PICKUP_ONE, false);
        assertEquals("Click again to buy 1 item(s) for $2.50.", last(bob));
        // A shift-click asks for the whole stone stack.
        bob.click(1, InventoryAction.MOVE_TO_OTHER_INVENTORY, true);
        assertEquals("Click again to buy 5 item(s) for $12.50.", last(bob));
        bob.click(0, InventoryAction.DROP_ALL_SLOT, false);
        assertEquals("Click an item with an empty cursor to buy it.", last(bob));
        // Raw slot 27 is the first slot below the 27-slot chest, in bob's own inventory.
        bob.click(27, InventoryAction.COLLECT_TO_CURSOR, false);
        assertEquals("Click an item with an empty cursor to buy it.", last(bob));
        bob.getInventory().setItem(0, new ItemStack(Material.EMERALD, 2));
        // Shift-clicking his own emeralds toward the shop is cancelled.
        assertTrue(bob.click(27, InventoryAction.MOVE_TO_OTHER_INVENTORY, true).isCancelled());
        assertEquals("You cannot put items into a one-price shop.", last(bob));
        bob.setCursor(new ItemStack(Material.EMERALD));
        assertTrue(bob.click(5, InventoryAction.PLACE_ALL, false).isCancelled());
        assertEquals("You cannot put items into a one-price shop.", last(bob));
        bob.setCursor(null);
        api.getShopItemBlackList().materials.add(Material.STONE);
        bob.click(1, InventoryAction.PICKUP_ALL, false);
        // A blacklisted material cannot be bought.
        assertEquals("This item cannot be sold.", last(bob));
        config("purchase.max-items-per-click", 3);
        bob.click(0, InventoryAction.PICKUP_ALL, false);
        // 10 dirt exceeds the limit of 3 per click.
        assertEquals("You can buy at most 3 items per click.", last(bob));
        bob.setPermission("qshoneprice.purchase", false);
        bob.click(0, InventoryAction.PICKUP_ONE, false);
        assertEquals("You may not buy from one-price shops.", last(bob));
        // None of the refused clicks moved stock or bob's emeralds.
        assertEquals(10, stock().getItem(0).getAmount());
        assertEquals(Material.EMERALD, bob.getInventory().getItem(0).getType());
    }

    @Test
    void bypassOrDisabledConfirmationBuysAtOnceAndOtherPurchasesAreRefused() {
        bob.setPermission("qshoneprice.bypass.confirmation", true);
        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        bob.click(0, InventoryAction.PICKUP_ONE, false);
        // With the bypass, the first click buys at once.
        assertEquals(1, held(bob, Material.DIRT));
        bob.setPermission("qshoneprice.bypass.confirmation", false);
        config("purchase.confirmation.enabled", false);
        bob.click(0, InventoryAction.PICKUP_ONE, false);
        assertEquals(2, held(bob, Material.DIRT));

        // QuickShop's own selling route is refused for one-price shops and returns false.
        assertFalse(api.getShopManager().actionSelling(bob, new top.galdetec.oneprice.inventory.BukkitInventoryAdapter(
                bob.getInventory(), null), api.getEconomyManager().provider(), new top.galdetec.oneprice.shop.OnePriceInfo(shop), shop, 1));
        assertEquals("Buy from one-price shops by clicking items in their container.", last(bob));
        api.getEconomyManager().provider(null);
        bob.click(0, InventoryAction.PICKUP_ONE, false);
        // Without an economy provider the click is refused, and bob still holds 2 dirt.
        assertEquals("No economy is available.", last(bob));
        assertEquals(2, held(bob, Material.DIRT));
    }

    @Test
    void nothingIsCommittedWhenTheSaleIsRefused() {
        // 1 is less than the 12.50 the stone stack costs.
        api.getEconomyManager().provider().setBalance(bob.getUniqueId(), 1);
        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        bob.click(1, InventoryAction.PICKUP_ALL, false);
        bob.click(1, InventoryAction.PICKUP_ALL, false);
        // The refusal comes on the confirming second click; stock, shown item and balance are
        // unchanged.
        assertEquals("You cannot afford $12.50.", last(bob));
        assertEquals(0, held(bob, Material.STONE));
        assertEquals(5, stock().getItem(1).getAmount());
        assertEquals(Material.DIRT, shop.getItem().getType());
        assertEquals(1, api.getEconomyManager().provider().getBalance(bob.getUniqueId()));
    }

    @Test
    void dragsAndAutomationAreGuarded() {
        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        // A drag that touches chest slot 3 is cancelled, while one inside bob's inventory slots 30
        // and 31 is allowed.
        assertTrue(bob.drag(Set.of(3, 30)).isCancelled());
        assertFalse(bob.drag(Set.of(30, 31)).isCancelled());
        Inventory hopper = new Inventory(null, 5, null);
        hopper.setItem(0, new ItemStack(Material.DIAMOND, 2));
        assertTrue(server.hopperMove(hopper, stock()).isCancelled());
        assertTrue(server.hopperMove(stock(), hopper).isCancelled());
        // Hoppers cannot move items into or out of the stock, or pick items up into it.
        assertTrue(server.hopperPickup(stock(), new ItemStack(Material.DIAMOND)).isCancelled());
        config("inventory.block-automation", false);
        assertFalse(server.hopperMove(hopper, stock()).isCancelled());
        assertFalse(server.hopperPickup(stock(), new ItemStack(Material.DIAMOND)).isCancelled());
        // With automation allowed, the 2 diamonds land in the first empty stock slot, 2.
        assertEquals(2, stock().getItem(2).getAmount());
    }

    @Test
    void theOwnerClicksFreelyAndClosingResyncsTheShop() {
        alice.interact(Action.RIGHT_CLICK_BLOCK, chest);
        // The owner's shift-click is not cancelled and takes all 10 dirt.
        assertFalse(alice.click(0, InventoryAction.MOVE_TO_OTHER_INVENTORY, true).isCancelled());
        assertEquals(10, held(alice, Material.DIRT));
        alice.closeInventory();
        assertEquals(Material.STONE, shop.getItem().getType());
        // Closing the chest updates the shown item and the sign to the remaining 5 stone.
        assertEquals("5 items", sign(chest, 2));

        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        bob.click(1, InventoryAction.PICKUP_ONE, false);
        bob.closeInventory();
        bob.interact(Action.RIGHT_CLICK_BLOCK, chest);
        bob.click(1, InventoryAction.PICKUP_ONE, false);
        // Closing and reopening dropped bob's pending confirmation, so the next click asks again.
        assertEquals("Click again to buy 1 item(s) for $2.50.", last(bob));
        assertEquals(0, held(bob, Material.STONE));
    }
}
