// Stand-in for PacketEvents' PacketReceiveEvent, for running Phantom without a server: the stand-in host receives no packets.
package com.github.retrooper.packetevents.event;

public class PacketReceiveEvent {
}
