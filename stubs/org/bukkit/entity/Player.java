// Stand-in for Bukkit's Player (Paper API), for running Phantom without a server: its packets go out through
// PacketEvents' listeners, and it keeps what its client has received.
package org.bukkit.entity;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.chunk.BaseChunk;
import com.github.retrooper.packetevents.protocol.world.chunk.Column;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerMultiBlockChange.EncodedBlock;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.plugin.Plugin;

public class Player extends Entity {
    /** The block state the client last received at each position, by {@link Block#getBlockKey}. */
    public final Map<Long, WrappedBlockState> received = new HashMap<>();
    public final Set<Entity> hiddenEntities = new LinkedHashSet<>();
    public int particles;

    public Player(String name, Location location) {
        super(name, location, 0.6, 1.8);
    }

    public World getWorld() {
        return getLocation().getWorld();
    }

    public Location getEyeLocation() {
        // The eye height is fixed at 1.62 here. Bukkit gives the player's current eye height,
        // which is lower while sneaking, swimming or gliding.
        return getLocation().add(0, 1.62, 0);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // This only adds to the count. Bukkit sends the particles to the client.
        particles += count;
    }

    public void sendBlockChange(Location location, BlockData data) {
        send(PacketType.Play.Server.BLOCK_CHANGE, new EncodedBlock[]{
                new EncodedBlock(state(data.getMaterial()), location.getBlockX(), location.getBlockY(), location.getBlockZ())});
    }

    public void hideEntity(Plugin plugin, Entity entity) {
        // The entity is only recorded, in one set shared by all plug-ins. Bukkit also removes the
        // entity from the client and keeps hides per plug-in until each one shows it again.
        hiddenEntities.add(entity);
    }

    public void showEntity(Plugin plugin, Entity entity) {
        hiddenEntities.remove(entity);
    }

    /** Sends the world's blocks at the given x, y, z triples as one packet of the given type. */
    public void sendBlocks(PacketType.Play.Server type, int... positions) {
        EncodedBlock[] blocks = new EncodedBlock[positions.length / 3];
        for (int i = 0; i < blocks.length; i++) {
            int x = positions[3 * i];
            int y = positions[3 * i + 1];
            int z = positions[3 * i + 2];
            blocks[i] = new EncodedBlock(state(getWorld().getBlockAt(x, y, z).getType()), x, y, z);
        }
        send(type, blocks);
    }

    public void sendChunk(int chunkX, int chunkZ) {
        World world = getWorld();
        BaseChunk[] sections = new BaseChunk[(world.getMaxHeight() - world.getMinHeight()) >> 4];
        for (int index = 0; index < sections.length; index++) {
            sections[index] = new BaseChunk();
            for (int i = 0; i < 4096; i++) {
                Material type = world.getBlockAt((chunkX << 4) + (i & 15), world.getMinHeight() + (index << 4) + (i >> 8), (chunkZ << 4) + (i >> 4 & 15)).getType();
                sections[index].set(i & 15, i >> 8, i >> 4 & 15, state(type));
            }
        }
        send(PacketType.Play.Server.CHUNK_DATA, new Column(chunkX, chunkZ, sections));
    }

    /** Hands the packet to PacketEvents' listeners, then keeps what the client receives of it. */
    private void send(PacketType.Play.Server type, Object packet) {
        PacketSendEvent event = new PacketSendEvent(this, type, packet);
        PacketEvents.getAPI().getEventManager().callEvent(event);
        if (event.packet instanceof Column) {
            Column column = (Column) event.packet;
            for (int index = 0; index < column.getChunks().length; index++) {
                BaseChunk section = column.getChunks()[index];
                boolean empty = section.isEmpty();
                for (int i = 0; i < 4096; i++) {
                    long key = Block.getBlockKey((column.getX() << 4) + (i & 15), getWorld().getMinHeight() + (index << 4) + (i >> 8), (column.getZ() << 4) + (i >> 4 & 15));
                    if (empty) {
                        received.remove(key);
                    } else {
                        received.put(key, section.get(i & 15, i >> 8, i >> 4 & 15));
                    }
                }
            }
        } else {
            for (EncodedBlock block : (EncodedBlock[]) event.packet) {
                received.put(Block.getBlockKey(block.getX(), block.getY(), block.getZ()), block.getBlockState());
            }
        }
    }

    private static WrappedBlockState state(Material type) {
        return WrappedBlockState.getByString("minecraft:" + type.getKey().getKey());
    }
}
