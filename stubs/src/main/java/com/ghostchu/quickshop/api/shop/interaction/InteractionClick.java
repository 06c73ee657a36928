// Stand-in for QuickShop-Hikari's InteractionClick.
package com.ghostchu.quickshop.api.shop.interaction;

public enum InteractionClick {
    LEFT
}
