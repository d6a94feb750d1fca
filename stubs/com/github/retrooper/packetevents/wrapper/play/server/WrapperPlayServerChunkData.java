// Stand-in for PacketEvents' WrapperPlayServerChunkData, for running Phantom without a server.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.world.chunk.Column;

public class WrapperPlayServerChunkData {
    private final Column column;

    public WrapperPlayServerChunkData(PacketSendEvent event) {
        this.column = (Column) event.packet;
    }

    public Column getColumn() {
        return column;
    }
}
