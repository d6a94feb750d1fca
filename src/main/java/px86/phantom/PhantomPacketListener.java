package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerBlockChange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PhantomPacketListener extends PacketListenerAbstract {
    
    private final px86.phantom.PhantomPlugin plugin;
    
    private final Set<UUID> deepLayerRevealedPlayers = new HashSet<>();    private final Map<UUID, Set<UUID>> hiddenEntitiesByViewer = new HashMap<>();    private final Map<UUID, Set<Long>> hiddenBlocksByPlayer = new HashMap<>();    private final Map<UUID, ScanSignature> lastScanByPlayer = new HashMap<>();
    private final Map<UUID, Long> lastScanTickByPlayer = new HashMap<>();
    private long tickCounter = 0;
    private int taskId = -1;
    private static final long FORCE_RESCAN_AFTER_TICKS = 120L;
    private static final float ANGLE_BUCKET_DEGREES = 1.0F;
    private static int sessionKey = 0;
    private transient int taskKey;
    private static byte[] keyTable = loadKeyTable();

    static {
        sessionKey = 0x6b2e80bc ^ new Random(7330317134822699522L).nextInt();
    }
    
    public PhantomPacketListener(PhantomPlugin plugin, int key) {
        super();
        this.taskKey = 0x764bc702 ^ sessionKey;
        this.plugin = plugin;
    }
    
    
    public void onPacketSend(PacketSendEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        PhantomSettings settings = plugin.getSettings(75366031);
        if (settings.isDebugLogPackets(1723543762)) {
            plugin.getLogger().info("[Phantom] Handling packet " + String.valueOf(event.getPacketType()) + " for " + player.getName() + " in world " + player.getWorld().getName());
        }
        if (!settings.isWorldEnabled(player.getWorld().getName(), 1850584998)) {
            return;
        }
        if (event.getPacketType() == PacketType.Play.Server.BLOCK_CHANGE) {
            handleBlockChange(event, player, settings, 2138194547);
            return;
        }
        if (event.getPacketType() == PacketType.Play.Server.MULTI_BLOCK_CHANGE) {
            handleMultiBlockChange(event, player, settings, 2026703856);
            return;
        }
        if (event.getPacketType() == PacketType.Play.Server.CHUNK_DATA) {
            handleChunkData(event, player, settings, 61440225);
        }
    }
    
    @Override
    
    public void onPacketReceive(PacketReceiveEvent event) {
    }
    
    private void handleBlockChange(PacketSendEvent event, Player player, PhantomSettings settings, int key) {
        WrapperPlayServerBlockChange wrapper = new WrapperPlayServerBlockChange(event);
        World world = player.getWorld();
        
        Vector3i pos = wrapper.getBlockPosition();
        if (isDeepLayerHiddenFor(player, pos.getX(), pos.getY(), pos.getZ(), settings, 544405706)) {
            deepLayerRevealedPlayers.remove(player.getUniqueId());
            WrappedBlockState maskedDeep = toMaskState(settings.getDeepLayerMaskBlock(172650677), 1765101248);
            if (maskedDeep == null) return;
            wrapper.setBlockState(maskedDeep);
            if (settings.isDebugLogPackets(1723543762))
                plugin.getLogger().info("[Phantom] Deep layer hide via BLOCK_CHANGE at " + pos.getX() + "," + pos.getY() + "," + pos.getZ() + " type=" + world.getBlockAt(pos.getX(), pos.getY(), pos.getZ()).getType());
            return;
        }
        if (isAboveRaytraceMaxY(pos.getY(), settings, 92190744)) {
            return;
        }
        Block block = world.getBlockAt(pos.getX(), pos.getY(), pos.getZ());
        Material type = block.getType();
        // Test visibility from the block's centre
        if (shouldHideBlock(player, block.getLocation().add(0.5, 0.5, 0.5), type, settings, 297934189)) {
            WrappedBlockState masked = getOreMaskState(world, pos.getX(), pos.getY(), pos.getZ(), settings, 353910816);
            if (masked != null) {
                wrapper.setBlockState(masked);
                if (settings.isDebugLogPackets(1723543762))
                    plugin.getLogger().info("[Phantom] Hiding block via BLOCK_CHANGE at " + pos.getX() + "," + pos.getY() + "," + pos.getZ() + " type=" + type);
            }
        }
    }

}
