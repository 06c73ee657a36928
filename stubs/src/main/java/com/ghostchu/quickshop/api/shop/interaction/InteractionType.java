// Stand-in for QuickShop-Hikari's InteractionType: what part of the shop was clicked.
package com.ghostchu.quickshop.api.shop.interaction;

public enum InteractionType {
    CONTAINER, SIGN
}
