// Stand-in for QuickShop-Hikari's InventoryWrapperType.
package com.ghostchu.quickshop.api.inventory;

public enum InventoryWrapperType {
    BUKKIT
}
