// Stand-in for QuickShop-Hikari's QSConfigurationReloadEvent, fired when its reload ends.
package com.ghostchu.quickshop.api.event;

import org.bukkit.plugin.Plugin;

public final class QSConfigurationReloadEvent extends QSEvent {
    private final Plugin instance;

    public QSConfigurationReloadEvent(Plugin instance) {
        super(Phase.MAIN);
        this.instance = instance;
    }

    public Plugin getInstance() {
        return instance;
    }
}
