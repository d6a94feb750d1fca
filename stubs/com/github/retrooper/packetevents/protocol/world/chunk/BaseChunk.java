// Stand-in for PacketEvents' BaseChunk, for running Phantom without a server: the block states of one 16x16x16 section.
package com.github.retrooper.packetevents.protocol.world.chunk;

import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;

public class BaseChunk {
    private final WrappedBlockState[] states = new WrappedBlockState[4096];

    public boolean isEmpty() {
        for (WrappedBlockState state : states) {
            // Null entries count as blocks; real sections start as air.
            if (state != WrappedBlockState.getByString("minecraft:air")) {
                return false;
            }
        }
        return true;
    }

    public void set(int x, int y, int z, WrappedBlockState state) {
        states[y << 8 | z << 4 | x] = state;
    }

    public WrappedBlockState get(int x, int y, int z) {
        return states[y << 8 | z << 4 | x];
    }
}
