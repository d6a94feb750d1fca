// Stand-in for PacketEvents' entry point, for running Phantom without a server: one API holding one event manager.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;

public final class PacketEvents {
    private static final PacketEvents API = new PacketEvents();
    private final EventManager eventManager = new EventManager();

    /**
     * Never null here, unlike the real getAPI before setAPI.
     */
    public static PacketEvents getAPI() {
        return API;
    }

    public EventManager getEventManager() {
        return eventManager;
    }
}
