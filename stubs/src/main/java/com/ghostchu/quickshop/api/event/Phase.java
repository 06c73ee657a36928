// Stand-in for QuickShop-Hikari's event Phase.
package com.ghostchu.quickshop.api.event;

public enum Phase {
    PRE_CANCELLABLE, MAIN, POST, RETRIEVE
}
