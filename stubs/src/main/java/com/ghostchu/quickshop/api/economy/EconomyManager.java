// Stand-in for QuickShop-Hikari's EconomyManager: the economy in use, or none.
package com.ghostchu.quickshop.api.economy;

public final class EconomyManager {
    private EconomyProvider provider = new EconomyProvider();

    public EconomyProvider provider() {
        return provider;
    }

    public void provider(EconomyProvider provider) {
        this.provider = provider;
    }
}
