// Stand-in for PacketEvents' WrapperPlayServerBlockChange, for running Phantom without a server: the one entry of a BLOCK_CHANGE.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerMultiBlockChange.EncodedBlock;

public class WrapperPlayServerBlockChange {
    private final EncodedBlock block;

    public WrapperPlayServerBlockChange(PacketSendEvent event) {
        this.block = ((EncodedBlock[]) event.packet)[0];
    }

    public Vector3i getBlockPosition() {
        return new Vector3i(block.getX(), block.getY(), block.getZ());
    }

    /**
     * Writes straight into the packet; real wrappers need markForReEncode.
     */
    public void setBlockState(WrappedBlockState blockState) {
        block.setBlockState(blockState);
    }
}
