// Stand-in for QuickShop-Hikari's InventoryWrapperIterator: walks the slots and can replace the current one.
package com.ghostchu.quickshop.api.inventory;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class InventoryWrapperIterator implements Iterator<ItemStack> {
    private final int size;
    private final IntFunction<ItemStack> reader;
    private final BiConsumer<Integer, ItemStack> writer;
    private int current = -1;

    private InventoryWrapperIterator(int size, IntFunction<ItemStack> reader, BiConsumer<Integer, ItemStack> writer) {
        this.size = size;
        this.reader = reader;
        this.writer = writer;
    }

    public static InventoryWrapperIterator ofBukkitInventory(Inventory inventory) {
        return new InventoryWrapperIterator(inventory.getStorageContents().length, inventory::getItem, inventory::setItem);
    }

    public static InventoryWrapperIterator ofItemStacks(ItemStack[] stacks) {
        return new InventoryWrapperIterator(stacks.length, slot -> stacks[slot], (slot, stack) -> stacks[slot] = stack);
    }

    @Override
    public boolean hasNext() {
        return current + 1 < size;
    }

    @Override
    public ItemStack next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return reader.apply(++current);
    }

    public void setCurrent(ItemStack stack) {
        writer.accept(current, stack);
    }
}
