/*
 * Exposes a live Bukkit inventory to QuickShop through its InventoryWrapper interface. Iteration,
 * addItem, setContents and restoreSnapshot act directly on the inventory, so every change is
 * visible at once. StagedInventoryAdapter instead works on a copy until commit. Snapshots are
 * cloned copies, so taking one and later restoring it rolls back changes made in between.
 */
package top.galdetec.oneprice.inventory;

import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperIterator;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperManager;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperType;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bukkit-backed inventory wrapper whose snapshots, restores and content
 * replacements work on the inventory's storage contents only.
 */
public final class BukkitInventoryAdapter implements InventoryWrapper {
    private final Inventory inventory;
    private final InventoryWrapperManager manager;

    public BukkitInventoryAdapter(Inventory inventory, InventoryWrapperManager manager) {
        this.inventory = inventory;
        this.manager = manager;
    }

    @Override
    public @NotNull InventoryWrapperIterator iterator() {
        return InventoryWrapperIterator.ofBukkitInventory(inventory);
    }

    public void clear() { inventory.clear(); }


    @Override
    public @NotNull ItemStack[] createSnapshot() {
        // Each non-null stack is cloned, so later edits to the inventory do not alter the
        // snapshot. Empty slots stay null, and the array length matches the storage size that
        // restoreSnapshot writes back.
        ItemStack[] contents = inventory.getStorageContents();
        ItemStack[] snapshot = new ItemStack[contents.length];
        for (int index = 0; index < contents.length; index++) {
            snapshot[index] = contents[index] == null ? null : contents[index].clone();
        }
        return snapshot;
    }


    @Override
    public @NotNull InventoryWrapperManager getWrapperManager() { return manager; }
    /**
     * Passing false asks for the holder without taking a snapshot of its block state.
     */
    public @Nullable InventoryHolder getHolder() { return inventory.getHolder(false); }
    public @NotNull InventoryWrapperType getInventoryType() { return InventoryWrapperType.BUKKIT; }
    public @Nullable Location getLocation() { return inventory.getLocation(); }
    public boolean isNeedUpdate() { return false; }
    /**
     * Writes the array straight back without comparing its length and always reports success.
     */
    public boolean restoreSnapshot(@NotNull ItemStack[] snapshot) {
        inventory.setStorageContents(snapshot);
        return true;
    }
    public @NotNull Map<Integer, ItemStack> addItem(ItemStack... itemStacks) {
        // Bukkit returns the items that did not fit, keyed by their index in the arguments.
        return inventory.addItem(itemStacks);
    }
    public void setContents(ItemStack[] itemStacks) { inventory.setStorageContents(itemStacks); }
}
