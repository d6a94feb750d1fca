// Stand-in for PacketEvents' WrappedBlockState, for running Phantom without a server: one state per "minecraft:" name of a block type
// that the stand-in host knows (org.bukkit.Material), so states are equal when their names are.
package com.github.retrooper.packetevents.protocol.world.states;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;

public final class WrappedBlockState {
    private static final Map<String, WrappedBlockState> STATES = new HashMap<>();
    private final String name;

    private WrappedBlockState(String name) {
        this.name = name;
    }

    public static WrappedBlockState getByString(String name) {
        return Material.matchMaterial(name) == null ? null : STATES.computeIfAbsent(name, WrappedBlockState::new);
    }

    @Override
    public String toString() {
        return name;
    }
}
