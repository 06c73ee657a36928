/*
 * Implements a per-player two-step confirmation: the first request is stored with an expiry, and
 * an identical repeat before then confirms and consumes it. Each player holds at most one pending
 * request, so any differing request replaces it.
 */
package top.galdetec.oneprice.transaction;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public final class ConfirmationStore {
	private record Confirmation(long shopId, int slot, ItemStack item, int trades, long expiresAt) {
		/**
		 * Expiry is inclusive, and amount is compared separately because isSimilar ignores stack
		 * size.
		 */
		boolean matches(long shopId, int slot, ItemStack item, int trades, long now) {
			return now <= expiresAt
					&& this.shopId == shopId
					&& this.slot == slot
					&& this.trades == trades
					&& this.item.isSimilar(item)
					&& this.item.getAmount() == item.getAmount();
		}
	}

	private final Map<UUID, Confirmation> confirmations = new HashMap<>();
	private long timeoutMillis;

	public ConfirmationStore(Duration timeout) {
		setTimeout(timeout);
	}

	// Returns true when the same request is repeated before the previous one expires;
	// otherwise remembers this request and returns false.
	public boolean confirmOrRemember(UUID player, long shopId, int slot, ItemStack item, int trades) {
		long now = System.currentTimeMillis();
		Confirmation previous = confirmations.get(player);
		if (previous != null && previous.matches(shopId, slot, item, trades, now)) {
			confirmations.remove(player);
			return true;
		}
		// The clone keeps later changes to the caller's stack from altering the stored request.
		confirmations.put(player, new Confirmation(shopId, slot, item.clone(), trades, now + timeoutMillis));
		return false;
	}

	public void clear(UUID player) {
		confirmations.remove(player);
	}

	public void clear() {
		confirmations.clear();
	}

	public void setTimeout(Duration timeout) {
		// Zero or negative durations become 1 ms; pending entries are dropped since their expiries
		// used the old timeout.
		this.timeoutMillis = Math.max(1L, timeout.toMillis());
		confirmations.clear();
	}
}
