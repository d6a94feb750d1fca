package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.world.chunk.BaseChunk;
import com.github.retrooper.packetevents.protocol.world.chunk.Column;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChunkData;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PhantomPacketListener extends PacketListenerAbstract {

    private final PhantomPlugin plugin;
    private final Set<UUID> deepLayerRevealedPlayers;

    /**
     * Rewrites the sections of an outgoing chunk packet, replacing deep layer blocks and
     * hidden ores with their mask states before the player receives them.
     */
    private void handleChunkData(PacketSendEvent event,
                                 Player player,
                                 PhantomSettings settings,
                                 int i) {
        WrapperPlayServerChunkData chunkData = new WrapperPlayServerChunkData(event);
        World world = player.getWorld();
        Column column = chunkData.getColumn();
        int chunkX = column.getX();
        int chunkZ = column.getZ();
        BaseChunk[] baseChunks = column.getChunks();
        if (baseChunks == null) {
            return;
        }

        WrappedBlockState deepLayerState = toMaskState(settings.getDeepLayerMaskBlock(172650677), 1765101248);
        if (deepLayerState == null) {
            return;
        }

        int minHeight = world.getMinHeight();
        boolean deepLayerHidden = false;

        for (int sectionIndex = 0; sectionIndex < baseChunks.length; sectionIndex++) {
            BaseChunk section = baseChunks[sectionIndex];
            if (section == null || section.isEmpty()) {
                continue;
            }
            for (int localY = 0; localY < 16; localY++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        int worldX = (chunkX << 4) + localX;
                        int worldY = minHeight + (sectionIndex << 4) + localY;
                        int worldZ = (chunkZ << 4) + localZ;

                        if (isDeepLayerHiddenFor(player, worldX, worldY, worldZ, settings, 544405706)) {
                            section.set(localX, localY, localZ, deepLayerState);
                            deepLayerHidden = true;
                            if (settings.isDebugLogPackets(1723543762)) {
                                Material type = world.getBlockAt(worldX, worldY, worldZ).getType();
                                plugin.getLogger().info("[Phantom] Deep layer hide via CHUNK_DATA at "
                                        + worldX + "," + worldY + "," + worldZ + " type=" + type);
                            }
                            continue;
                        }

                        // Blocks above the raytrace limit are sent unchanged
                        if (isAboveRaytraceMaxY(worldY, settings, 92190744)) {
                            continue;
                        }

                        Block block = world.getBlockAt(worldX, worldY, worldZ);
                        Material type = block.getType();
                        if (!shouldHideBlock(player, block.getLocation().add(0.5, 0.5, 0.5), type, settings,
                                297934189)) {
                            continue;
                        }

                        WrappedBlockState oreMaskState = getOreMaskState(world, worldX, worldY, worldZ, settings,
                                353910816);
                        if (oreMaskState == null) {
                            continue;
                        }
                        section.set(localX, localY, localZ, oreMaskState);
                        if (settings.isDebugLogPackets(1723543762)) {
                            plugin.getLogger().info("[Phantom] Hiding block via CHUNK_DATA at "
                                    + worldX + "," + worldY + "," + worldZ + " type=" + type);
                        }
                    }
                }
            }
        }

        // Once deep layer blocks are masked again, the player no longer counts as revealed
        if (deepLayerHidden) {
            deepLayerRevealedPlayers.remove(player.getUniqueId());
        }
    }
}
