package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;

import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PhantomPacketListener extends PacketListenerAbstract {

    private final PhantomPlugin plugin;
    private final Set<UUID> deepLayerRevealedPlayers;

    public void handlePlayerJoin(Player player, int key) {
        PhantomSettings settings = this.plugin.getSettings(75366031);
        if (!settings.isWorldEnabled(player.getWorld().getName(), 1850584998)) {
            return;
        }
        if (!settings.isDeepLayerEnabled(945737893)) {
            return;
        }
        // Players joining below the reveal height get the deep layer shown right away
        if (player.getLocation().getY() < settings.getDeepLayerRevealY(2118774556)) {
            refreshChunksAroundPlayer(player, settings, 1868601671);
            this.deepLayerRevealedPlayers.add(player.getUniqueId());
        }
    }

    private boolean isDeepLayerHiddenFor(Player player, int blockX, int blockY, int blockZ, PhantomSettings settings, int key) {
        if (!settings.isDeepLayerEnabled(945737893)) {
            return false;
        }
        if (blockY >= settings.getDeepLayerYThreshold(188728311)) {
            return false;
        }
        Location location = player.getLocation();
        if (location.getY() < settings.getDeepLayerRevealY(2118774556)) {
            // Below the reveal height, only chunks within the refresh radius are shown
            int radius = Math.max(1, settings.getDeepLayerRefreshChunkRadius(1937651431));
            int playerChunkX = location.getChunk().getX();
            int playerChunkZ = location.getChunk().getZ();
            int chunkX = blockX >> 4;
            int chunkZ = blockZ >> 4;
            int distanceX = Math.abs(chunkX - playerChunkX);
            int distanceZ = Math.abs(chunkZ - playerChunkZ);
            if (distanceX <= radius && distanceZ <= radius) {
                return false;
            }
        }
        return true;
    }

    private WrappedBlockState getOreMaskState(World world, int blockX, int blockY, int blockZ, PhantomSettings settings, int key) {
        int minHeight = world.getMinHeight();
        int y = blockY - 1;
        Material maskBlock = settings.getMaskBlock(1616534387);
        // Use the first visible, non-hidden block below as the disguise
        while (y >= minHeight) {
            Block blockAt = world.getBlockAt(blockX, y, blockZ);
            Material type = blockAt.getType();
            if (!settings.getHiddenBlocks(942528473).contains(type) && !type.isAir()) {
                return toMaskState(type, 1765101248);
            }
            y--;
        }
        return toMaskState(maskBlock, 1765101248);
    }

    private BlockData getOreMaskData(World world, int blockX, int blockY, int blockZ, PhantomSettings settings, int key) {
        int minHeight = world.getMinHeight();
        int y = blockY - 1;
        Material maskBlock = settings.getMaskBlock(1616534387);
        // Use the first visible, non-hidden block below as the disguise
        while (y >= minHeight) {
            Block blockAt = world.getBlockAt(blockX, y, blockZ);
            Material type = blockAt.getType();
            if (!settings.getHiddenBlocks(942528473).contains(type) && !type.isAir()) {
                return blockAt.getBlockData();
            }
            y--;
        }
        return maskBlock.createBlockData();
    }

    private void spawnDebugRay(Player player, Location from, Location to, int key) {
        double distance = from.distance(to);
        if (distance <= 0.0) {
            return;
        }
        // Four particles per block along the ray
        int steps = Math.max(1, (int) (distance * 4.0));
        Vector step = to.toVector().subtract(from.toVector()).multiply(1.0 / steps);
        Location point = from.clone();
        for (int index = 0; index < steps; index++) {
            player.spawnParticle(Particle.END_ROD, point, 1, 0.0, 0.0, 0.0, 0.0);
            point.add(step);
        }
    }
}
