// Stand-in for Bukkit's Sign state: four lines of text.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;

public final class Sign extends BlockState {
    /**
     * One side only; Paper signs also have a back.
     */
    private final List<Component> lines = new ArrayList<>(Collections.nCopies(4, Component.empty()));

    public Sign(Block block) {
        super(block);
    }

    public Component line(int index) {
        return lines.get(index);
    }

    public void line(int index, Component line) {
        lines.set(index, line);
    }
}
