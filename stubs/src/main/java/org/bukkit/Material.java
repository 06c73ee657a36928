// Stand-in for Bukkit's Material: a few materials with their stack size and item flag.
package org.bukkit;

import java.util.Locale;

/**
 * Unlike Bukkit's Material, only these few constants exist.
 */
public enum Material {
    AIR(64, true), CHEST(64, true), OAK_WALL_SIGN(16, false), WATER(64, false), DIRT(64, true), STONE(64, true),
    DIAMOND(64, true), EMERALD(64, true);

    private final int maxStackSize;
    private final boolean item;

    Material(int maxStackSize, boolean item) {
        this.maxStackSize = maxStackSize;
        this.item = item;
    }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
