// Stand-in for PacketEvents' PacketType, for running Phantom without a server: the packets the stand-in host sends.
package com.github.retrooper.packetevents.protocol.packettype;

public final class PacketType {
    public static final class Play {
        public enum Server {
            BLOCK_CHANGE, MULTI_BLOCK_CHANGE, CHUNK_DATA
        }
    }
}
