/*
 * Holds the plug-in's options, read once from the config into final fields when fromConfig builds
 * an instance. They cover the worlds where it applies, the block types to hide and the block that
 * masks them, ray-trace limits, the update interval, entity-hiding and deep-layer options, and
 * debug switches. isWorldEnabled checks a world name against the list, and the other methods
 * return the stored values unchanged.
 */
package px86.phantom;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

public class PhantomSettings {

    private final List<String> worlds;
    /**
     * Only the constructor fills this set. getHiddenBlocks returns this same set rather than a
     * copy, so anything added or removed through it changes these settings.
     */
    private final Set<Material> hiddenBlocks = new HashSet<>();
    private final Material maskBlock;
    private final double maxRayDistance;
    private final int raytraceMaxY;
    private final int updateIntervalTicks;
    private final boolean entityHidingEnabled;
    private final double entityFieldRadius;
    private final boolean deepLayerEnabled;
    private final int deepLayerYThreshold;
    private final int deepLayerRevealY;
    private final int deepLayerRefreshChunkRadius;
    private final Material deepLayerMaskBlock;
    private final boolean debugLogPackets;
    private final boolean debugShowRays;

    private PhantomSettings(FileConfiguration config) {
        // A missing worlds key gives an empty list, and isWorldEnabled is then false for every
        // world.
        worlds = config.getStringList("worlds");
        // Names that are no material are left out
        for (String name : config.getStringList("hidden-blocks")) {
            // Bukkit's matchMaterial ignores case and a leading minecraft: prefix, so both
            // "minecraft:diamond_ore" and "DIAMOND_ORE" give DIAMOND_ORE. Duplicates collapse in
            // the set.
            Material material = Material.matchMaterial(name);
            if (material != null) {
                hiddenBlocks.add(material);
            }
        }
        // This is null when the configured name matches no material. No fallback block is chosen
        // here.
        maskBlock = Material.matchMaterial(config.getString("mask-block"));
        maxRayDistance = config.getDouble("max-ray-distance");
        raytraceMaxY = config.getInt("raytrace-max-y");
        updateIntervalTicks = config.getInt("update-interval-ticks");
        entityHidingEnabled = config.getBoolean("entity-hiding.enabled");
        entityFieldRadius = config.getDouble("entity-hiding.field-radius");
        deepLayerEnabled = config.getBoolean("deep-layer.enabled");
        deepLayerYThreshold = config.getInt("deep-layer.y-threshold");
        deepLayerRevealY = config.getInt("deep-layer.reveal-y");
        deepLayerRefreshChunkRadius = config.getInt("deep-layer.refresh-chunk-radius");
        deepLayerMaskBlock = Material.matchMaterial(config.getString("deep-layer.mask-block"));
        debugLogPackets = config.getBoolean("debug.log-packets");
        debugShowRays = config.getBoolean("debug.show-rays");
    }

    public static PhantomSettings fromConfig(FileConfiguration config, int key) {
        return new PhantomSettings(config);
    }

    public boolean isWorldEnabled(String worldName, int key) {
        // This is an exact, case-sensitive match of the whole name against the configured list.
        return worlds.contains(worldName);
    }

    public Set<Material> getHiddenBlocks(int key) {
        return hiddenBlocks;
    }

    public Material getMaskBlock(int key) {
        return maskBlock;
    }

    public double getMaxRayDistance(int key) {
        return maxRayDistance;
    }

    public int getRaytraceMaxY(int key) {
        return raytraceMaxY;
    }

    public int getUpdateIntervalTicks(int key) {
        return updateIntervalTicks;
    }

    public boolean isEntityHidingEnabled(int key) {
        return entityHidingEnabled;
    }

    public double getEntityFieldRadius(int key) {
        return entityFieldRadius;
    }

    public boolean isDeepLayerEnabled(int key) {
        return deepLayerEnabled;
    }

    public int getDeepLayerYThreshold(int key) {
        return deepLayerYThreshold;
    }

    public int getDeepLayerRevealY(int key) {
        return deepLayerRevealY;
    }

    public int getDeepLayerRefreshChunkRadius(int key) {
        return deepLayerRefreshChunkRadius;
    }

    public Material getDeepLayerMaskBlock(int key) {
        return deepLayerMaskBlock;
    }

    public boolean isDebugLogPackets(int key) {
        return debugLogPackets;
    }

    public boolean isDebugShowRays(int key) {
        return debugShowRays;
    }
}
