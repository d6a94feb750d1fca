package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class PhantomPacketListener extends PacketListenerAbstract {

    private final PhantomPlugin plugin;
    private int taskId;
    private final Set<UUID> deepLayerRevealedPlayers;
    private final Map<UUID, Set<UUID>> hiddenEntitiesByViewer;
    private final Map<UUID, Set<Long>> hiddenBlocksByPlayer;
    private final Map<UUID, ScanSignature> lastScanByPlayer;
    private final Map<UUID, Long> lastScanTickByPlayer;

    private boolean isEntityVisible(World world, Location from, Entity target, double range, double fieldRadius, int seed) {
        Location location = target.getLocation();
        double halfHeight = target.getHeight() * 0.5D;
        double halfWidth = target.getWidth() * 0.5D + fieldRadius;
        double edgeInset = Math.min(halfHeight, Math.max(0.1D, fieldRadius));
        // Centre, four sides, top and bottom of the entity's box
        Vector[] sampleOffsets = new Vector[]{new Vector(0.0D, halfHeight, 0.0D), new Vector(halfWidth, halfHeight, 0.0D), new Vector(-halfWidth, halfHeight, 0.0D), new Vector(0.0D, halfHeight, halfWidth), new Vector(0.0D, halfHeight, -halfWidth), new Vector(0.0D, halfHeight + edgeInset, 0.0D), new Vector(0.0D, Math.max(0.1D, halfHeight - edgeInset), 0.0D)};
        for (Vector vector : sampleOffsets) {
            Location sample = location.clone().add(vector);
            if (hasLineOfSight(world, from, sample, range, 2000189631)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLineOfSight(World world, Location from, Location to, double maxDistance, int seed) {
        if (!from.getWorld().equals(to.getWorld())) {
            return false;
        }
        Vector fromWorld = from.toVector();
        Vector toVector = to.toVector();
        Vector miss = toVector.subtract(fromWorld);
        double distanceSquared = miss.lengthSquared();
        if (distanceSquared < 1.0E-6D) {
            return true;
        }
        double distance = Math.sqrt(distanceSquared);
        if (distance > maxDistance) {
            return false;
        }

        RayTraceResult hit = world.rayTraceBlocks(from, miss.normalize(), distance + 0.1D);
        if (hit != null && hit.getHitPosition() != null) {
            Block hitBlock = hit.getHitBlock();
            // A block that does not occlude does not block the view
            if (hitBlock != null && !hitBlock.getType().isOccluding()) {
                return true;
            }

            double hitDistance = hit.getHitPosition().distance(fromWorld);
            // Blocked only if the ray stops clearly before the target
            return hitDistance >= distance - 0.1D;
        }
        return true;
    }

    public void shutdown(int seed) {
        if (taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        deepLayerRevealedPlayers.clear();
        hiddenEntitiesByViewer.clear();
        hiddenBlocksByPlayer.clear();
        lastScanByPlayer.clear();
        lastScanTickByPlayer.clear();
    }

    public void refreshTask(int seed) {
        if (taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        int interval = Math.max(1, plugin.getSettings(75366031).getUpdateIntervalTicks(1620978193));
        taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this::tick, interval, interval);
    }

    private void refreshChunksAroundPlayer(Player player, PhantomSettings settings, int seed) {
        World w = player.getWorld();
        int radius = Math.max(1, settings.getDeepLayerRefreshChunkRadius(1937651431));
        Chunk pc = player.getLocation().getChunk();
        int chunkX = pc.getX();
        int chunkZ = pc.getZ();

        for (int xx = -radius; xx <= radius; xx++) {
            for (int zz = -radius; zz <= radius; zz++) {
                w.refreshChunk(chunkX + xx, chunkZ + zz);
            }
        }
    }
}
