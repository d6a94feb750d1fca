// Stand-in for PacketEvents' PacketListenerAbstract, for running Phantom without a server.
package com.github.retrooper.packetevents.event;

public abstract class PacketListenerAbstract {
    public void onPacketSend(PacketSendEvent event) {
    }

    public void onPacketReceive(PacketReceiveEvent event) {
    }
}
