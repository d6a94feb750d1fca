// Stand-in for PacketEvents' WrapperPlayServerMultiBlockChange, for running Phantom without a server: the entries of a MULTI_BLOCK_CHANGE.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;

public class WrapperPlayServerMultiBlockChange {
    private final PacketSendEvent event;

    public WrapperPlayServerMultiBlockChange(PacketSendEvent event) {
        this.event = event;
    }

    /**
     * Returns a copy, unlike PacketEvents, which returns its own array; replaced entries need
     * setBlocks, changed entry states do not.
     */
    public EncodedBlock[] getBlocks() {
        return ((EncodedBlock[]) event.packet).clone();
    }

    public void setBlocks(EncodedBlock[] blocks) {
        event.packet = blocks;
    }

    public static class EncodedBlock {
        private final int x;
        private final int y;
        private final int z;
        private WrappedBlockState blockState;

        public EncodedBlock(WrappedBlockState blockState, int x, int y, int z) {
            this.blockState = blockState;
            this.x = x;
            this.y = y;
            this.z = z;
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

        public WrappedBlockState getBlockState() {
            return blockState;
        }

        public void setBlockState(WrappedBlockState blockState) {
            this.blockState = blockState;
        }
    }
}
