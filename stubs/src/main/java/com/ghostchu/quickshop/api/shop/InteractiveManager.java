// Stand-in for QuickShop-Hikari's InteractiveManager: players asked in chat how many to trade.
package com.ghostchu.quickshop.api.shop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class InteractiveManager {
    private final Map<UUID, Shop<?, ?>> waiting = new HashMap<>();

    public void put(UUID player, Shop<?, ?> shop) {
        waiting.put(player, shop);
    }

    public Shop<?, ?> get(UUID player) {
        return waiting.get(player);
    }

    public void remove(UUID player) {
        waiting.remove(player);
    }
}
