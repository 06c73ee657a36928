// Stand-in for a Bukkit player: permissions, received messages, inventories, what it looks at, and its clicks.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

public final class Player implements CommandSender, HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Inventory inventory = new Inventory(null, 36, null);
    private final Inventory crafting = new Inventory(null, 5, null);
    public final List<Component> messages = new ArrayList<>();
    private String locale = "en_us";
    private boolean op;
    private Inventory openTop;
    private ItemStack cursor;
    private Block target;
    private BlockFace targetFace;
    private BlockFace facing = BlockFace.NORTH;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    /** An explicit grant first, then the default that a plugin.yml gave the node; an unknown node is for operators. */
    @Override
    public boolean hasPermission(String node) {
        Boolean explicit = permissions.get(node);
        if (explicit != null) {
            return explicit;
        }
        // Only true, false and not op are read; Bukkit also maps forms like notop and !op to
        // not-op, which count as op here.
        return switch (server.permissionDefault(node)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    public boolean isSneaking() {
        // Fixed false in this stub.
        return false;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    /** Aims the crosshair at a block face, and turns the player to face the other way. */
    public void lookAt(Block block, BlockFace face) {
        this.target = block;
        this.targetFace = face;
        this.facing = face == null ? facing : face.getOppositeFace();
    }

    /**
     * Ignores maxDistance and returns whatever lookAt set.
     */
    public Block getTargetBlockExact(int maxDistance) {
        return target;
    }

    public RayTraceResult rayTraceBlocks(double maxDistance) {
        // Distance is ignored here too.
        return target == null ? null : new RayTraceResult(targetFace);
    }

    public BlockFace getFacing() {
        return facing;
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(openTop == null ? crafting : openTop, inventory);
    }

    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired, so a plugin cannot cancel the opening as it can in
        // Bukkit.
        closeInventory();
        openTop = top;
        return getOpenInventory();
    }

    public void closeInventory() {
        if (openTop != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(getOpenInventory(), this));
            openTop = null;
        }
    }

    /** A click with the main hand; an uncancelled right-click on a container opens it. */
    public PlayerInteractEvent interact(Action action, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, block, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && action == Action.RIGHT_CLICK_BLOCK && block.getState(false) instanceof Container container) {
            openInventory(container.getInventory());
        }
        return event;
    }

    /** A click on a raw slot of the open view; when no plugin cancels it, picking up, placing and shift-moving take effect. */
    public InventoryClickEvent click(int rawSlot, InventoryAction action, boolean shift) {
        InventoryView view = getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, this, rawSlot, action, shift, cursor);
        server.getPluginManager().callEvent(event);
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled() || clicked == null) {
            return event;
        }
        ItemStack current = event.getCurrentItem();
        switch (action) {
            case PICKUP_ALL -> {
                cursor = current;
                clicked.setItem(event.getSlot(), null);
            }
            case PLACE_ALL -> {
                clicked.setItem(event.getSlot(), cursor);
                cursor = null;
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                clicked.setItem(event.getSlot(), null);
                (clicked == view.top() ? view.bottom() : view.top()).addItem(current).values()
                        .forEach(left -> clicked.setItem(event.getSlot(), left));
            }
            // Other actions, such as PICKUP_HALF or COLLECT_TO_CURSOR, move nothing here.
            default -> {
            }
        }
        return event;
    }

    public InventoryDragEvent drag(Set<Integer> rawSlots) {
        // Even when uncancelled, the drag places no items in this stub.
        InventoryDragEvent event = new InventoryDragEvent(getOpenInventory(), this, rawSlots);
        server.getPluginManager().callEvent(event);
        return event;
    }

    public void quit() {
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        closeInventory();
        server.removePlayer(this);
    }
}
