// Stand-in for a Bukkit inventory: slots, a holder, and a title for created inventories.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.block.BlockState;

/**
 * A concrete class here, where Bukkit's Inventory is an interface.
 */
public final class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    /**
     * Always 64 here, with no setter, while Bukkit lets setMaxStackSize change it.
     */
    public int getMaxStackSize() {
        return 64;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.stream(slots).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
    }

    public void setStorageContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        clear();
        for (int slot = 0; slot < items.length; slot++) {
            setItem(slot, items[slot] == null ? null : items[slot].clone());
        }
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    /** Tops up similar stacks, then fills empty slots; what does not fit comes back by argument index. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> notAdded = new HashMap<>();
        for (int argument = 0; argument < items.length; argument++) {
            ItemStack item = items[argument];
            int left = item.getAmount();
            int limit = Math.min(getMaxStackSize(), item.getMaxStackSize());
            for (boolean intoEmpty : new boolean[] {false, true}) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    if (intoEmpty ? slots[slot] == null : item.isSimilar(slots[slot])) {
                        ItemStack stack = slots[slot] == null ? new ItemStack(item.getType(), 0) : slots[slot];
                        int moved = Math.min(left, limit - stack.getAmount());
                        stack.setAmount(stack.getAmount() + Math.max(0, moved));
                        left -= Math.max(0, moved);
                        setItem(slot, stack);
                    }
                }
            }
            if (left > 0) {
                notAdded.put(argument, new ItemStack(item.getType(), left));
            }
        }
        return notAdded;
    }

    /**
     * useSnapshot is ignored here, while Paper uses it to choose between a snapshot and the live
     * holder.
     */
    public InventoryHolder getHolder(boolean useSnapshot) {
        return holder;
    }

    public Location getLocation() {
        // Only block-state holders give a location here, while Bukkit also gives one for entity
        // holders.
        return holder instanceof BlockState state ? state.getLocation() : null;
    }
}
