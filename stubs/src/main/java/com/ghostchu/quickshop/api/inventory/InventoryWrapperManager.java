// Stand-in for QuickShop-Hikari's InventoryWrapperManager; the plugin only hands it on.
package com.ghostchu.quickshop.api.inventory;

public final class InventoryWrapperManager {
}
