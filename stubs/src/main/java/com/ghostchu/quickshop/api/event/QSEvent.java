// Stand-in base of QuickShop-Hikari's events: the phase, and cancelling with a reason.
package com.ghostchu.quickshop.api.event;

import net.kyori.adventure.text.Component;
import org.bukkit.event.CancellableEvent;

public abstract class QSEvent extends CancellableEvent {
    private final Phase phase;
    private Component cancelReason;

    protected QSEvent(Phase phase) {
        this.phase = phase;
    }

    public boolean isPhase(Phase phase) {
        return this.phase == phase;
    }

    public void setCancelled(boolean cancel, Component reason) {
        setCancelled(cancel);
        this.cancelReason = reason;
    }

    public Component getCancelReason() {
        return cancelReason;
    }
}
