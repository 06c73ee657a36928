/*
 * Lets QuickShop run inventory operations as a transaction. The constructor copies the target's
 * storage contents, and every later operation (iteration, addItem, clear, setContents,
 * restoreSnapshot) changes only that copy. Only commit writes the copy back; dropping the adapter
 * without committing leaves the target untouched. The copy's length is fixed at construction:
 * restoreSnapshot returns false and setContents throws when a different length is given. Changes
 * made to the target after construction are not seen, and commit overwrites them.
 */
package top.galdetec.oneprice.inventory;

import com.ghostchu.quickshop.api.inventory.InventoryWrapper;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperIterator;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperManager;
import com.ghostchu.quickshop.api.inventory.InventoryWrapperType;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies QuickShop inventory operations to an in-memory copy of the target's storage contents.
 * The target inventory only changes when {@link #commit()} is called.
 */
public final class StagedInventoryAdapter implements InventoryWrapper {
    private final Inventory target;
    private final InventoryWrapperManager manager;
    /**
     * Holds cloned stacks only, so arrays passed in or handed out never share stacks with it. The
     * iterator works on this live array, so removals made through it are staged too.
     */
    private ItemStack[] contents;

    public StagedInventoryAdapter(Inventory target, InventoryWrapperManager manager) {
        this.target = target;
        this.manager = manager;
        this.contents = cloneContents(target.getStorageContents());
    }
    @Override
    public @NotNull InventoryWrapperIterator iterator() {
        return InventoryWrapperIterator.ofItemStacks(contents);
    }

    public void clear() {
        // Keeps the same length so later restoreSnapshot and setContents length checks still pass.
        contents = new ItemStack[contents.length];
    }

    @Override
    public @NotNull ItemStack[] createSnapshot() {
        return cloneContents(contents);
    }

    @Override
    public @NotNull InventoryWrapperManager getWrapperManager() {
        return manager;
    }

    public @Nullable InventoryHolder getHolder() {
        return target.getHolder(false);
    }

    public @NotNull InventoryWrapperType getInventoryType() {
        return InventoryWrapperType.BUKKIT;
    }

    public @Nullable Location getLocation() {
        return target.getLocation();
    }

    public boolean isNeedUpdate() {
        return false;
    }

    public boolean restoreSnapshot(@NotNull ItemStack[] snapshot) {
        if (snapshot.length != contents.length) return false;
        contents = cloneContents(snapshot);
        return true;
    }

    /**
     * Works like Bukkit's addItem against the copy: it first tops up similar stacks, then fills
     * empty slots, and returns what did not fit, keyed by argument index. Null, air and
     * non-positive inputs are skipped and produce no leftover.
     */
    public @NotNull Map<Integer, ItemStack> addItem(ItemStack... itemStacks) {
        Map<Integer, ItemStack> leftovers = new HashMap<>();
        for (int inputIndex = 0; inputIndex < itemStacks.length; inputIndex++) {
            ItemStack input = itemStacks[inputIndex];
            if (input == null || input.getType().isAir() || input.getAmount() <= 0) continue;
            int remaining = input.getAmount();
            for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                ItemStack existing = contents[slot];
                if (existing == null || !existing.isSimilar(input)) continue;
                // The cap is the smaller of the inventory's and the item's own maximum. For
                // example, with a target maximum of 64, an item with a maximum of 16 and an
                // existing stack of 10, at most 6 more are added.
                int limit = Math.min(target.getMaxStackSize(), existing.getMaxStackSize());
                // The max with 0 stops a stack already above the cap from going negative.
                int moved = Math.min(remaining, Math.max(0, limit - existing.getAmount()));
                existing.setAmount(existing.getAmount() + moved);
                remaining -= moved;
            }
            // Example: adding 100 stone where one slot holds 60 and the rest are empty. The first
            // pass moves 4 (to 64), leaving 96; this pass puts 64 in the first empty slot and 32
            // in the next.
            for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                if (contents[slot] != null && !contents[slot].getType().isAir()) continue;
                ItemStack added = input.clone();
                int moved = Math.min(remaining, Math.min(target.getMaxStackSize(), added.getMaxStackSize()));
                added.setAmount(moved);
                contents[slot] = added;
                remaining -= moved;
            }
            if (remaining > 0) {
                ItemStack leftover = input.clone();
                leftover.setAmount(remaining);
                leftovers.put(inputIndex, leftover);
            }
        }
        return leftovers;
    }

    public void setContents(ItemStack[] itemStacks) {
        // A length change would break the fixed-size copy that commit writes, so it is refused.
        if (itemStacks.length != contents.length) {
            throw new IllegalArgumentException("Inventory contents length changed during transaction");
        }
        contents = cloneContents(itemStacks);
    }

    public void commit() {
        // Commits a clone, so the target and the staged copy never share stacks and the adapter
        // stays usable afterwards.
        target.setStorageContents(cloneContents(contents));
    }

    private static ItemStack[] cloneContents(ItemStack[] source) {
        ItemStack[] result = new ItemStack[source.length];
        for (int index = 0; index < source.length; index++) {
            result[index] = source[index] == null ? null : source[index].clone();
        }
        return result;
    }
}
