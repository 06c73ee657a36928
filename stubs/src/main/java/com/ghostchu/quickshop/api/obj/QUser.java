// Stand-in for QuickShop-Hikari's QUser: a player by id and name.
package com.ghostchu.quickshop.api.obj;

import java.util.UUID;

public record QUser(UUID getUniqueId, String getDisplay) {
}
