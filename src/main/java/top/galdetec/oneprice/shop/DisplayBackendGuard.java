/*
 * Switches a shop's item display off when QuickShop's display backend is unavailable, and back on
 * when the backend returns. It tags the shop with a plugin-owned extra key, so it only re-enables
 * displays it disabled itself and never ones turned off some other way.
 */
package top.galdetec.oneprice.shop;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.shop.Shop;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.Plugin;

public final class DisplayBackendGuard {
    private final QuickShopAPI quickShop;
    private final NamespacedKey suppressedKey;

    public DisplayBackendGuard(Plugin plugin, QuickShopAPI quickShop) {
        this.quickShop = quickShop;
        this.suppressedKey = new NamespacedKey(plugin, "display-suppressed");
    }

    public boolean available() {
        return quickShop.isDisplayEnabled() && quickShop.getDisplayManager() != null;
    }

    /**
     * The result is true only when this call changed the shop's display flag and tag, and false
     * when nothing was touched.
     */
    public boolean reconcile(Shop<?, ?> shop) {
        boolean suppressedByPlugin = shop.getExtra(suppressedKey, false);
        if (!available() && !shop.isDisableDisplay()) {
            shop.setExtra(suppressedKey, true);
            shop.setDisableDisplay(true);
            return true;
        }
        if (available() && suppressedByPlugin) {
            shop.removeExtra(suppressedKey);
            shop.setDisableDisplay(false);
            return true;
        }
        return false;
    }
}
