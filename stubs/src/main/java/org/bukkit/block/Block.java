// Stand-in for a Bukkit block: its type and, for containers and signs, its block state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockState state = new BlockState(this);

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        this.state = switch (type) {
            case CHEST -> new Container(this);
            case OAK_WALL_SIGN -> new Sign(this);
            default -> new BlockState(this);
        };
    }

    public BlockState getState(boolean useSnapshot) {
        // Ignores useSnapshot and always returns the live state, never the snapshot copy Bukkit
        // gives for true.
        return state;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y, z + face.getModZ());
    }
}
