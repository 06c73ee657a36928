// Stand-in for QuickShop-Hikari's BuiltInShopPermission.
package com.ghostchu.quickshop.api.shop.permission;

public enum BuiltInShopPermission {
    ACCESS_INVENTORY("access_inventory"), SET_SHOPTYPE("set_shoptype");

    private final String rawNode;

    BuiltInShopPermission(String rawNode) {
        this.rawNode = rawNode;
    }

    public String getRawNode() {
        return rawNode;
    }
}
