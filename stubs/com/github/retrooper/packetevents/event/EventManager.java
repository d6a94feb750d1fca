// Stand-in for PacketEvents' EventManager, for running Phantom without a server: hands each outgoing packet to the registered listeners.
package com.github.retrooper.packetevents.event;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private final List<PacketListenerAbstract> listeners = new ArrayList<>();

    public void registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
    }

    public void unregisterListener(PacketListenerAbstract listener) {
        listeners.remove(listener);
    }

    public void callEvent(PacketSendEvent event) {
        for (PacketListenerAbstract listener : new ArrayList<>(listeners)) {
            listener.onPacketSend(event);
        }
    }
}
