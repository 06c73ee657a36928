/*
 * Checks the chat panel shown when a shop is left-clicked. This covers the owner's view of a
 * selling shop with a clickable conversion button, the owner's view of a one-price shop, the panel
 * other players get instead of QuickShop's trade prompt, and the read-only preview opened from it.
 * shown and follow replay what a client would see and do, so each assertion reads plain message
 * text or click commands.
 */
package top.galdetec.oneprice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ghostchu.quickshop.api.shop.Shop;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PanelTest extends ServerTestBase {
    Player alice;
    Player bob;

    @BeforeEach
    void players() {
        alice = player("alice");
        bob = player("bob");
    }

    List<String> shown(Player player, Block block) {
        // Cleared first so only the messages caused by this click are returned.
        player.messages.clear();
        player.interact(Action.LEFT_CLICK_BLOCK, block);
        return player.messages.stream().map(ServerTestBase::text).toList();
    }

    /** Runs the command of the last message's click event, as the client does. */
    void follow(Player player) {
        ClickEvent click = player.messages.getLast().clickEvent();
        assertNotNull(click);
        // The leading slash is dropped because run takes commands in the same slash-less form as
        // "qs ...".
        run(player, click.value().substring(1));
    }

    @Test
    void aSellingShopsPanelOffersConversion() {
        Block chest = chest(0, new ItemStack(Material.DIRT, 4));
        Shop<?, ?> shop = selling(alice, chest, "3");
        assertEquals(List.of("Mode: SELLING", "Amount per trade: 1", "Unlimited: false", "[Convert to one price]"), shown(alice, chest));
        Component button = alice.messages.getLast();
        // The button runs the full /quickshop alias with the shop's runtime id.
        assertEquals("/quickshop oneprice toggle " + shop.getRuntimeRandomUniqueId(), button.clickEvent().value());
        assertNotNull(button.hoverEvent());
        follow(alice);
        assertEquals("ONEPRICE", shop.shopType().identifier());

        Block other = chest(2, new ItemStack(Material.DIRT));
        selling(alice, other, "1");
        alice.setPermission("qshoneprice.command.convert", false);
        // Without the convert permission the button is left off, leaving the three QuickShop
        // lines.
        assertEquals(3, shown(alice, other).size());
        alice.setPermission("qshoneprice.command.convert", true);
        alice.lookAt(other, org.bukkit.block.BlockFace.EAST);
        run(alice, "qs buy");
        // A buying shop gets no button even with the permission back.
        assertEquals(List.of("Mode: BUYING", "Amount per trade: 1", "Unlimited: false"), shown(alice, other));
    }

    @Test
    void aOnePriceShopsPanelSwapsTheModeAndHidesAmountAndUnlimited() {
        Block chest = chest(0, new ItemStack(Material.DIRT, 4));
        Shop<?, ?> shop = onePrice(alice, chest, "3");
        // For a one-price shop, the mode line carries the switch-back link, and the amount and
        // unlimited lines are gone.
        assertEquals(List.of("Mode: one price [switch back to selling]"), shown(alice, chest));
        follow(alice);
        assertEquals("SELLING", shop.shopType().identifier());
    }

    @Test
    void othersGetTheChatPanelInsteadOfTheTradePrompt() {
        Block chest = chest(0, new ItemStack(Material.DIRT, 4), new ItemStack(Material.STONE, 2));
        Shop<?, ?> shop = onePrice(alice, chest, "3");
        Block normal = chest(2, new ItemStack(Material.DIRT, 4));
        selling(alice, normal, "1");
        assertEquals(List.of("Enter in chat how many DIRT you wish to buy."), shown(bob, normal));
        // On a normal shop, bob gets QuickShop's chat prompt, and an interaction is left waiting
        // for his reply.
        assertNotNull(api.getShopManager().getInteractiveManager().get(bob.getUniqueId()));

        // Stock counts both slots, 4 dirt + 2 stone = 6.
        assertEquals(List.of("One-price shop of alice", "Price per item: $3.00", "Items in stock: 6", "[Preview the items]",
                "Open the container and click an item twice to buy it."), shown(bob, chest));
        // The panel replaces the prompt, so no interaction is left waiting.
        assertNull(api.getShopManager().getInteractiveManager().get(bob.getUniqueId()));
        assertEquals("/quickshop oneprice preview " + shop.getRuntimeRandomUniqueId(),
                bob.messages.get(3).clickEvent().value());

        shop.setFrozen(true);
        // A frozen shop's panel ends with the frozen notice.
        assertEquals("This shop is frozen.", shown(bob, chest).getLast());

        run(server.console, "qs reload");
        server.tick();
        server.disablePlugin(plugin);
        server.enablePlugin(plugin);
        shop.setFrozen(false);
        // After a QuickShop reload and a plugin disable and re-enable, the five-line panel is
        // back.
        assertEquals(5, shown(bob, chest).size());
        server.disablePlugin(plugin);
        // With the plugin disabled, QuickShop's own prompt returns.
        assertEquals(List.of("Enter in chat how many DIRT you wish to buy."), shown(bob, chest));
    }

    @Test
    void thePreviewIsAReadOnlyCopy() {
        Block chest = chest(0, new ItemStack(Material.DIRT, 4), new ItemStack(Material.STONE, 2));
        Shop<?, ?> shop = onePrice(alice, chest, "3");
        shown(bob, chest);
        // Drops the closing instruction line so the preview button is the last message for follow.
        bob.messages.removeLast();
        follow(bob);
        Inventory preview = bob.getOpenInventory().getTopInventory();
        assertEquals("One-price shop preview", text(preview.title()));
        // 27 slots, the size of a single chest.
        assertEquals(27, preview.getSize());
        // The preview mirrors the stock: slot 0 holds the 4 dirt.
        assertEquals(4, preview.getItem(0).getAmount());
        assertTrue(bob.click(1, InventoryAction.PICKUP_ALL, false).isCancelled());
        // Even a drag that only touches slot 30 is cancelled while the preview is open.
        assertTrue(bob.drag(Set.of(30)).isCancelled());
        bob.closeInventory();
        // Once the preview is closed, the same click is no longer blocked.
        assertFalse(bob.click(1, InventoryAction.PICKUP_ALL, false).isCancelled());
        // The shop's stone stack is still 2, so nothing taken through the preview reached the
        // stock.
        assertEquals(2, shop.getInventory().createSnapshot()[1].getAmount());

        config("inventory.left-click-preview-enabled", true);
        bob.interact(Action.LEFT_CLICK_BLOCK, chest);
        // With left-click preview on, a left-click opens the preview directly.
        assertEquals("One-price shop preview", text(bob.getOpenInventory().getTopInventory().title()));
    }

    @Test
    void previewRefusals() {
        Shop<?, ?> normal = selling(alice, chest(0, new ItemStack(Material.DIRT)), "1");
        run(bob, "qs oneprice preview " + normal.getRuntimeRandomUniqueId());
        // A selling shop's id is reported as not found for preview, the same as an unknown id.
        assertEquals("That one-price shop was not found.", last(bob));
        run(bob, "qs oneprice preview " + java.util.UUID.randomUUID());
        assertEquals("That one-price shop was not found.", last(bob));
        bob.setPermission("qshoneprice.preview", false);
        Shop<?, ?> shop = onePrice(alice, chest(2, new ItemStack(Material.DIRT)), "1");
        run(bob, "qs oneprice preview " + shop.getRuntimeRandomUniqueId());
        assertEquals("You do not have permission to do that.", last(bob));
    }
}
