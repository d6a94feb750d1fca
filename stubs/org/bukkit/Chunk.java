// Stand-in for Bukkit's Chunk (Paper API), for running Phantom without a server: the coordinates of a 16x16 column.
package org.bukkit;

public class Chunk {
    private final int x;
    private final int z;

    public Chunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
