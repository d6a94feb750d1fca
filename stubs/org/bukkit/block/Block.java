// Stand-in for Bukkit's Block (Paper API), for running Phantom without a server: one position of the stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Packs x high, z in the middle and y in the low 12 bits, unlike Paper, which puts x lowest
     * and y highest.
     */
    public static long getBlockKey(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return world.blocks.getOrDefault(getBlockKey(x, y, z), Material.AIR);
    }

    public void setType(Material type) {
        if (type.isAir()) {
            world.blocks.remove(getBlockKey(x, y, z));
        } else {
            world.blocks.put(getBlockKey(x, y, z), type);
        }
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        return getType().createBlockData();
    }
}
