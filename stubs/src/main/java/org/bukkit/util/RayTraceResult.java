// Stand-in for Bukkit's RayTraceResult: the block and face a ray hit.
package org.bukkit.util;

import org.bukkit.block.BlockFace;

public record RayTraceResult(BlockFace getHitBlockFace) {
}
