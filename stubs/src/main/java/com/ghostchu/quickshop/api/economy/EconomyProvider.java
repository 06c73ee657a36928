// Stand-in for an economy behind QuickShop-Hikari: a balance per player.
package com.ghostchu.quickshop.api.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class EconomyProvider {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(UUID player) {
        return balances.getOrDefault(player, 0D);
    }

    public void setBalance(UUID player, double balance) {
        balances.put(player, balance);
    }
}
