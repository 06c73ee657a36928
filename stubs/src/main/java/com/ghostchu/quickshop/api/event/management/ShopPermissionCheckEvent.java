// Stand-in for QuickShop-Hikari's ShopPermissionCheckEvent: decides a permission of someone who is not the owner.
package com.ghostchu.quickshop.api.event.management;

import com.ghostchu.quickshop.api.event.Phase;
import com.ghostchu.quickshop.api.event.QSEvent;
import com.ghostchu.quickshop.api.shop.Shop;

import java.util.Optional;
import java.util.UUID;

public final class ShopPermissionCheckEvent extends QSEvent {
    private final Shop<?, ?> shop;
    private final UUID playerUUID;
    private final String pluginNamespace;
    private final String permissionNode;
    private boolean hasPermission;

    public ShopPermissionCheckEvent(Shop<?, ?> shop, UUID playerUUID, String pluginNamespace, String permissionNode) {
        super(Phase.MAIN);
        this.shop = shop;
        this.playerUUID = playerUUID;
        this.pluginNamespace = pluginNamespace;
        this.permissionNode = permissionNode;
    }

    public Optional<Shop<?, ?>> shop() {
        return Optional.of(shop);
    }

    public UUID playerUUID() {
        return playerUUID;
    }

    public String pluginNamespace() {
        return pluginNamespace;
    }

    public String permissionNode() {
        return permissionNode;
    }

    public boolean hasPermission() {
        return hasPermission;
    }

    public void hasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }
}
