// Stand-in for Bukkit's Material (Paper API), for running Phantom without a server: the block types the stand-in world knows.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, DEEPSLATE, COBBLED_DEEPSLATE, DIRT, GLASS, BEDROCK,
    COAL_ORE, IRON_ORE, COPPER_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE,
    DEEPSLATE_COAL_ORE, DEEPSLATE_IRON_ORE, DEEPSLATE_COPPER_ORE, DEEPSLATE_GOLD_ORE,
    DEEPSLATE_REDSTONE_ORE, DEEPSLATE_LAPIS_ORE, DEEPSLATE_DIAMOND_ORE, DEEPSLATE_EMERALD_ORE;

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isOccluding() {
        return this != AIR && this != GLASS;
    }

    public NamespacedKey getKey() {
        return new NamespacedKey(name().toLowerCase(Locale.ROOT));
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }

    public static Material matchMaterial(String name) {
        try {
            // Bukkit also turns spaces into underscores, so "diamond ore" matches there but gives
            // null here.
            return valueOf(name.replaceFirst("^minecraft:", "").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
