// Stand-in for PacketEvents' Column, for running Phantom without a server: the sections of one chunk, from the world's bottom up.
package com.github.retrooper.packetevents.protocol.world.chunk;

public class Column {
    private final int x;
    private final int z;
    private final BaseChunk[] chunks;

    public Column(int x, int z, BaseChunk[] chunks) {
        this.x = x;
        this.z = z;
        this.chunks = chunks;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public BaseChunk[] getChunks() {
        return chunks;
    }
}
