// Stand-in for PacketEvents' PacketSendEvent, for running Phantom without a server: an outgoing packet, which the wrappers read and change.
package com.github.retrooper.packetevents.event;

public class PacketSendEvent {
    /** The packet's content: a Column for CHUNK_DATA, an EncodedBlock[] for BLOCK_CHANGE and MULTI_BLOCK_CHANGE. */
    public Object packet;
    private final Object player;
    private final Object packetType;

    public PacketSendEvent(Object player, Object packetType, Object packet) {
        this.player = player;
        this.packetType = packetType;
        this.packet = packet;
    }

    public Object getPlayer() {
        return player;
    }

    public Object getPacketType() {
        return packetType;
    }
}
