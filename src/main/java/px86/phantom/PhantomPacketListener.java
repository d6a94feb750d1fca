/*
 * Hides selected block types and entities from players who cannot see them. It does this by
 * rewriting outgoing block-change, multi-block-change and chunk packets, and by running a
 * repeating scheduled task. In enabled worlds, each block position in those packets first goes
 * through the deep-layer check, then the raytrace height limit, then a ray-traced visibility test
 * whose result is recorded per player in hiddenBlocksByPlayer. The task started by refreshTask
 * re-tests blocks around each player and sends real or mask data when a block's hidden state
 * flips. It also toggles entity visibility and refreshes chunks when a player crosses the
 * deep-layer reveal height. shutdown cancels the task and clears every per-player map and set.
 */
package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.chunk.BaseChunk;
import com.github.retrooper.packetevents.protocol.world.chunk.Column;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerBlockChange;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerChunkData;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerMultiBlockChange;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class PhantomPacketListener extends PacketListenerAbstract {
    
    private final PhantomPlugin plugin;
    
    /**
     * deepLayerRevealedPlayers holds players shown the deep layer near them, added by join and
     * tick when below the reveal height and removed when they rise or a packet masks deep-layer
     * blocks again. hiddenEntitiesByViewer maps a viewer to the entities currently hidden from
     * them, so hideEntity and showEntity are only called on a change. hiddenBlocksByPlayer holds
     * block keys last judged hidden by shouldHideBlock and is concurrent because packet handlers
     * and the task both write it. lastScanByPlayer keeps the signature of each player's last ore
     * scan.
     */
    private final Set<UUID> deepLayerRevealedPlayers = ConcurrentHashMap.newKeySet();    private final Map<UUID, Set<UUID>> hiddenEntitiesByViewer = new HashMap<>();    private final Map<UUID, Set<Long>> hiddenBlocksByPlayer = new ConcurrentHashMap<>();    private final Map<UUID, ScanSignature> lastScanByPlayer = new HashMap<>();
    /**
     * Task run count at each player's last full ore scan; it is written together with
     * lastScanByPlayer, so both hold a player or neither does.
     */
    private final Map<UUID, Long> lastScanTickByPlayer = new HashMap<>();
    /**
     * Counts task runs, not server ticks, so the forced rescan period scales with the update
     * interval: with an interval of 5, 120 runs is 600 server ticks.
     */
    private long tickCounter = 0;
    /**
     * -1 means no repeating task is scheduled; refreshTask and shutdown reset it after cancelling.
     */
    private int taskId = -1;
    private static final long FORCE_RESCAN_AFTER_TICKS = 120L;
    /**
     * Yaw and pitch are floored to buckets of this size for the scan signature: yaw 45.2 and 45.7
     * both give bucket 45, while 46.0 gives 46 and forces a rescan.
     */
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
    
    
    /**
     * Handles only events whose player is a Bukkit Player. Packets in worlds not enabled in
     * settings pass untouched, and packet types other than the three handled ones pass unchanged.
     */
    public void onPacketSend(PacketSendEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        PhantomSettings settings = plugin.getSettings(75366031);
        if (settings.isDebugLogPackets(1723543762)) {
            plugin.getLogger().info("[Phantom] Handling packet " + event.getPacketType() + " for " + player.getName() + " in world " + player.getWorld().getName());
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
    
    /**
     * Incoming packets are not inspected; every received packet passes through as is.
     */
    @Override
    
    public void onPacketReceive(PacketReceiveEvent event) {
    }
    
    /**
     * Rewrites a single block update in place. The deep layer takes priority over ore hiding, so a
     * deep-layer position never reaches the visibility test.
     */
    private void handleBlockChange(PacketSendEvent event, Player player, PhantomSettings settings, int key) {
        WrapperPlayServerBlockChange wrapper = new WrapperPlayServerBlockChange(event);
        World world = player.getWorld();
        
        Vector3i pos = wrapper.getBlockPosition();
        if (isDeepLayerHiddenFor(player, pos.getX(), pos.getY(), pos.getZ(), settings, 544405706)) {
            // Dropping the player from the revealed set means that the next task run, if they are
            // still below the reveal height, re-adds them and refreshes the chunks around them.
            deepLayerRevealedPlayers.remove(player.getUniqueId());
            WrappedBlockState maskedDeep = toMaskState(settings.getDeepLayerMaskBlock(172650677), 1765101248);
            // If the mask material cannot be turned into a state, the packet goes out with the
            // real block.
            if (maskedDeep == null) return;
            wrapper.setBlockState(maskedDeep);
            if (settings.isDebugLogPackets(1723543762))
                plugin.getLogger().info("[Phantom] Deep layer hide via BLOCK_CHANGE at " + pos.getX() + "," + pos.getY() + "," + pos.getZ() + " type=" + world.getBlockAt(pos.getX(), pos.getY(), pos.getZ()).getType());
            return;
        }
        // Positions above the raytrace height are never hidden by the ore logic.
        if (isAboveRaytraceMaxY(pos.getY(), settings, 92190744)) {
            return;
        }
        Block block = world.getBlockAt(pos.getX(), pos.getY(), pos.getZ());
        Material type = block.getType();
        // Test visibility from the block's centre
        if (shouldHideBlock(player, block.getLocation().add(0.5, 0.5, 0.5), type, settings, 297934189)) {
            // The disguise is taken from the column below the block, so a hidden ore looks like
            // the ground beneath it.
            WrappedBlockState masked = getOreMaskState(world, pos.getX(), pos.getY(), pos.getZ(), settings, 353910816);
            if (masked != null) {
                wrapper.setBlockState(masked);
                if (settings.isDebugLogPackets(1723543762))
                    plugin.getLogger().info("[Phantom] Hiding block via BLOCK_CHANGE at " + pos.getX() + "," + pos.getY() + "," + pos.getZ() + " type=" + type);
            }
        }
    }
	// This class owns both the packet listener and a little bit of per-player state.

	private void handleMultiBlockChange(PacketSendEvent event, Player player, PhantomSettings settings, int salt) {
		// MULTI_BLOCK_CHANGE carries the block updates for one chunk section.
		WrapperPlayServerMultiBlockChange wrapper = new WrapperPlayServerMultiBlockChange(event);
		// Each encoded block carries absolute world coordinates, which are used directly for the
		// deep-layer and visibility checks.
		WrapperPlayServerMultiBlockChange.EncodedBlock[] encodedBlocks = wrapper.getBlocks();
		if (encodedBlocks == null || encodedBlocks.length == 0) {
			// No usable block payload means nothing to hide.
			return;
		}

		World world = player.getWorld();
		// The deep-layer mask is resolved once for the whole packet; an unresolvable mask leaves
		// every entry unchanged, including ore entries.
		WrappedBlockState fillerState = toMaskState(
				settings.getDeepLayerMaskBlock(172650677),
				1765101248);
		if (fillerState == null) {
			// Without a valid filler state there is nothing to send in place of hidden blocks.
			return;
		}

		// Tracks whether any entry was deep-layer masked, so the revealed set is touched once per
		// packet rather than once per entry.
		boolean deepLayerApplied = false;
		for (WrapperPlayServerMultiBlockChange.EncodedBlock encodedBlock : encodedBlocks) {
			int x = encodedBlock.getX();
			int y = encodedBlock.getY();
			int z = encodedBlock.getZ();
			// Entries hidden by the deep layer skip the ore check.
			boolean deepLayerHidden = isDeepLayerHiddenFor(player, x, y, z, settings, 544405706);
			if (deepLayerHidden) {
				encodedBlock.setBlockState(fillerState);
				deepLayerApplied = true;
				if (settings.isDebugLogPackets(1723543762)) {
					plugin.getLogger().info("[Phantom] Deep layer hide via MULTI_BLOCK_CHANGE at " + x + "," + y + "," + z + " type=" + world.getBlockAt(x, y, z).getType());
				}
			} else {
				// Blocks above the raytrace height are left as sent.
				if (!isAboveRaytraceMaxY(y, settings, 92190744)) {
					Block block = world.getBlockAt(x, y, z);
					Material type = block.getType();
					Location center = block.getLocation().add(0.5D, 0.5D, 0.5D);
					// shouldHideBlock also records the result for this player, which the task
					// later compares against to decide whether to send a reveal.
					if (shouldHideBlock(player, center, type, settings, 297934189)) {
						WrappedBlockState maskState = getOreMaskState(world, x, y, z, settings, 353910816);
						if (maskState != null) {
							encodedBlock.setBlockState(maskState);
							if (settings.isDebugLogPackets(1723543762)) {
								plugin.getLogger().info("[Phantom] Hiding block via MULTI_BLOCK_CHANGE at "
										+ x + "," + y + "," + z + " type=" + type);
							}
						}
					}
				}
			}
		}

		// Rebuild the packet only after all entries have been adjusted so PacketEvents serializes the final state.
		wrapper.setBlocks(encodedBlocks);
		// Once the deep layer has hidden something again, the player no longer counts as revealed.
		if (deepLayerApplied) {
			// As in the single-block case, this makes the next task run re-add a player still
			// below the reveal height and refresh their chunks.
			deepLayerRevealedPlayers.remove(player.getUniqueId());
		}
	}


    /**
     * Rewrites the sections of an outgoing chunk packet, replacing deep layer blocks and
     * hidden ores with their mask states before the player receives them.
     */
    private void handleChunkData(PacketSendEvent event,
                                 Player player,
                                 PhantomSettings settings,
                                 int key) {
        // The wrapper exposes the column's sections; changes made through section.set are written
        // back when PacketEvents re-encodes the packet.
        WrapperPlayServerChunkData chunkData = new WrapperPlayServerChunkData(event);
        World world = player.getWorld();
        Column column = chunkData.getColumn();
        int chunkX = column.getX();
        int chunkZ = column.getZ();
        BaseChunk[] baseChunks = column.getChunks();
        if (baseChunks == null) {
            return;
        }

        // As with multi-block changes, an unresolvable deep-layer mask leaves the whole chunk,
        // ores included, unmasked.
        WrappedBlockState deepLayerState = toMaskState(settings.getDeepLayerMaskBlock(172650677), 1765101248);
        if (deepLayerState == null) {
            return;
        }

        int minHeight = world.getMinHeight();
        boolean deepLayerHidden = false;

        // Section index 0 is the lowest section, starting at the world's minimum height.
        for (int sectionIndex = 0; sectionIndex < baseChunks.length; sectionIndex++) {
            BaseChunk section = baseChunks[sectionIndex];
            // Missing or empty sections are skipped, so they are never filled with the deep-layer
            // mask.
            if (section == null || section.isEmpty()) {
                continue;
            }
            for (int localY = 0; localY < 16; localY++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    for (int localX = 0; localX < 16; localX++) {
                        // Chunk coordinates times 16 plus the local offset: chunk -2 with localX 5
                        // gives -32 + 5 = -27.
                        int worldX = (chunkX << 4) + localX;
                        // With minHeight -64, section 5 and localY 3 this gives -64 + 80 + 3 = 19.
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

                        // Visibility and hide lists are checked against the server's live block,
                        // not the state stored in the packet section.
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


    /**
     * Tests seven points around the entity, all measured from its location at its feet. The points
     * are the centre at half height, four side points widened by fieldRadius, and one point above
     * and one below the centre by edgeInset. For height 1.8, width 0.6 and fieldRadius 0.2,
     * halfHeight is 0.9, halfWidth 0.5 and edgeInset 0.2, so the upper point is at 1.1 and the
     * lower at 0.7. The first point with line of sight makes the entity visible.
     */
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

    /**
     * Returns false across worlds or beyond maxDistance, and true for points under 0.001 blocks
     * apart. Otherwise it traces blocks from the start point. Non-occluding blocks are passed
     * through by restarting the trace just past them, so the recursion depth grows with the number
     * of such blocks on the ray.
     */
    private boolean hasLineOfSight(World world, Location from, Location to, double maxDistance, int seed) {
        if (!from.getWorld().equals(to.getWorld())) {
            return false;
        }
        Vector fromVector = from.toVector();
        Vector toVector = to.toVector();
        // Vector.subtract changes toVector itself, and normalize below changes direction itself.
        // From the ray trace on, direction and d are therefore unit vectors.
        Vector direction = toVector.subtract(fromVector);
        double distanceSquared = direction.lengthSquared();
        if (distanceSquared < 1.0E-6D) {
            return true;
        }
        double distance = Math.sqrt(distanceSquared);
        if (distance > maxDistance) {
            return false;
        }

        // The extra 0.1 lets the trace reach a block face at the target point itself.
        RayTraceResult hit = world.rayTraceBlocks(from, direction.normalize(), distance + 0.1D);
        if (hit != null && hit.getHitPosition() != null) {
            Block hitBlock = hit.getHitBlock();
            // A block that does not occlude does not block the view: look on from where the ray leaves it
            if (hitBlock != null && !hitBlock.getType().isOccluding()) {
                Vector at = hit.getHitPosition();
                double[] p = {at.getX(), at.getY(), at.getZ()}, d = {direction.getX(), direction.getY(), direction.getZ()};
                int[] b = {hitBlock.getX(), hitBlock.getY(), hitBlock.getZ()};
                // out is the distance along the unit direction to the nearest exit plane of the
                // hit block. For a ray along +x hitting at x = 10.3 inside block 10, out = (11 -
                // 10.3) / 1 = 0.7, and the new start lies just past x = 11.
                double out = Double.MAX_VALUE;
                for (int axis = 0; axis < 3; axis++) {
                    // An axis with zero direction never reaches an exit plane, so it is left out
                    // to avoid dividing by zero.
                    if (d[axis] != 0) out = Math.min(out, ((d[axis] > 0 ? b[axis] + 1 : b[axis]) - p[axis]) / d[axis]);
                }
                // The small extra step pushes the new start outside the block just passed, so the
                // next trace does not hit it again.
                out += 1.0E-4D;
                return hasLineOfSight(world, new Location(world, p[0] + d[0] * out, p[1] + d[1] * out, p[2] + d[2] * out), to, maxDistance, seed);
            }

            double hitDistance = hit.getHitPosition().distance(fromVector);
            // Blocked only if the ray stops clearly before the target
            return hitDistance >= distance - 0.1D;
        }
        return true;
    }

    public void shutdown(int seed) {
        // Cancelling first keeps a later refreshTask from scheduling a second task alongside a
        // stale id.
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

    /**
     * Must be called for any block or entity updates to run. Cancelling first keeps at most one
     * task. A changed update interval takes effect only on the next call.
     */
    public void refreshTask(int seed) {
        if (taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        // An interval of zero or less is raised to 1, because scheduling needs a positive period.
        int interval = Math.max(1, plugin.getSettings(75366031).getUpdateIntervalTicks(1620978193));
        // A sync repeating task, so tick runs on the main server thread and may read worlds and
        // call player methods directly.
        taskId = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this::tick, interval, interval);
    }

    /**
     * Resends the square of (2r + 1)^2 chunks centred on the player's chunk; radius 2 gives 25
     * chunks. The resent chunk packets pass through handleChunkData again and pick up the current
     * reveal state.
     */
    private void refreshChunksAroundPlayer(Player player, PhantomSettings settings, int seed) {
        World w = player.getWorld();
        // A configured radius below 1 is raised to 1, the same clamp used in isDeepLayerHiddenFor,
        // so the refreshed area matches the revealed area.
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

    /**
     * Joins below the reveal height are treated like a descent during tick: chunks are resent and
     * the player is marked revealed. That keeps the first task run from refreshing them again.
     */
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

    /**
     * Blocks at or above the deep-layer threshold are never hidden. Below it, blocks are hidden
     * unless the player is under the reveal height and the block's chunk lies within the refresh
     * radius on both axes. With radius 2 and the player in chunk x 3, block x 90 is in chunk 5 and
     * shown, while block x 96 is in chunk 6 and hidden.
     */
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
            // The arithmetic shift floors toward negative infinity, so block x -1 falls in chunk
            // -1, matching the chunk of negative coordinates.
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

    /**
     * Walks down from the block directly below to the world's minimum height. It returns the state
     * of the first block that is neither air nor a hidden type. With an ore at y 10 above another
     * ore at y 9 and stone at y 8, the stone is used. If the column holds only air and hidden
     * blocks, the configured mask block is used.
     */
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

    /**
     * Same downward search as getOreMaskState, but it returns Bukkit BlockData for
     * sendBlockChange. A found block keeps its full live data, such as orientation, rather than a
     * default state of its type.
     */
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

    /**
     * Draws END_ROD particles only for the given player. A distance of 2.6 gives 10 steps of 0.26
     * blocks, and the last particle lands one step short of the end point.
     */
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

    private static byte[] loadKeyTable() {
        return new byte[0];
    }

    /**
     * The comparison is strict, so a block exactly at the configured maximum Y is still processed.
     */
    private boolean isAboveRaytraceMaxY(int y, PhantomSettings settings, int key) {
        return y > settings.getRaytraceMaxY(1175630458);
    }

    /**
     * Types not on the hidden list return false without touching the per-player record. For listed
     * types the block is visible if any face whose neighbour does not occlude has line of sight
     * from the eye to that face's centre. A block enclosed by occluding neighbours on all six
     * sides is always hidden. The result is stored in hiddenBlocksByPlayer, which is why callers
     * must read the old value before calling.
     */
    private boolean shouldHideBlock(Player player, Location center, Material type, PhantomSettings settings, int key) {
        if (!settings.getHiddenBlocks(942528473).contains(type)) {
            return false;
        }
        World world = player.getWorld();
        Location eye = player.getEyeLocation();
        boolean visible = false;
        // A ray to the centre stops on the block itself, so test the centre of each face that is not covered
        int[][] faces = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] face : faces) {
            // Neighbours are found from the block coordinates of the centre, which are the block's
            // own coordinates because the centre is offset by only 0.5.
            Block neighbour = world.getBlockAt(center.getBlockX() + face[0], center.getBlockY() + face[1], center.getBlockZ() + face[2]);
            if (!neighbour.getType().isOccluding() && hasLineOfSight(world, eye, center.clone().add(face[0] * 0.5, face[1] * 0.5, face[2] * 0.5), settings.getMaxRayDistance(1300921547), 2000189631)) {
                visible = true;
                break;
            }
        }
        Set<Long> hidden = hiddenBlocksByPlayer.computeIfAbsent(player.getUniqueId(), id -> ConcurrentHashMap.newKeySet());
        long blockKey = Block.getBlockKey(center.getBlockX(), center.getBlockY(), center.getBlockZ());
        if (visible) {
            hidden.remove(blockKey);
            return false;
        }
        hidden.add(blockKey);
        return true;
    }

    /**
     * For each player in an enabled world, this updates deep-layer reveal state, then entity
     * visibility, then, if the view changed or the forced rescan is due, ore visibility in a cube
     * around the eye. It runs on the main thread, which is what allows the plain HashMap fields
     * here.
     */
    private void tick() {
        tickCounter++;
        PhantomSettings settings = plugin.getSettings(75366031);
        double range = settings.getMaxRayDistance(1300921547);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            World world = player.getWorld();
            if (!settings.isWorldEnabled(world.getName(), 1850584998)) {
                continue;
            }
            UUID playerId = player.getUniqueId();
            Location eye = player.getEyeLocation();
            // Going below the reveal height shows the deep layer, going back up hides it again
            if (settings.isDeepLayerEnabled(945737893)) {
                boolean below = player.getLocation().getY() < settings.getDeepLayerRevealY(2118774556);
                // Set.add returns true only for a new member and remove only for a present one, so
                // chunks are refreshed just on crossing the reveal height in either direction.
                if (below ? deepLayerRevealedPlayers.add(playerId) : deepLayerRevealedPlayers.remove(playerId)) {
                    refreshChunksAroundPlayer(player, settings, 1868601671);
                }
            }
            if (settings.isEntityHidingEnabled(1089357246)) {
                // Every entity in the player's world is tested each run, regardless of distance;
                // those beyond range fail the sight test and become hidden.
                Set<UUID> hiddenEntities = hiddenEntitiesByViewer.computeIfAbsent(playerId, id -> new HashSet<>());
                for (Entity entity : world.getEntities()) {
                    if (entity.getUniqueId().equals(playerId)) {
                        continue;
                    }
                    if (isEntityVisible(world, eye, entity, range, settings.getEntityFieldRadius(601547290), 1536227011)) {
                        if (hiddenEntities.remove(entity.getUniqueId())) {
                            player.showEntity(plugin, entity);
                        }
                    } else if (hiddenEntities.add(entity.getUniqueId())) {
                        player.hideEntity(plugin, entity);
                    }
                }
            }
            // Skip the ore scan while the eye block and view buckets stay the same, up to the forced rescan
            ScanSignature signature = new ScanSignature(world.getUID(), eye.getBlockX(), eye.getBlockY(), eye.getBlockZ(),
                    (int) Math.floor(eye.getYaw() / ANGLE_BUCKET_DEGREES), (int) Math.floor(eye.getPitch() / ANGLE_BUCKET_DEGREES), 1029384756);
            Long lastScanTick = lastScanTickByPlayer.get(playerId);
            // The tick lookup is reached only when a previous signature matched, and both maps are
            // written together, so lastScanTick is present there.
            if (signature.equals(lastScanByPlayer.get(playerId)) && tickCounter - lastScanTick < FORCE_RESCAN_AFTER_TICKS) {
                continue;
            }
            lastScanByPlayer.put(playerId, signature);
            lastScanTickByPlayer.put(playerId, tickCounter);
            Set<Long> hiddenBlocks = hiddenBlocksByPlayer.computeIfAbsent(playerId, id -> ConcurrentHashMap.newKeySet());
            // The cube half-size is the range rounded up, for example 24.5 gives 25, a cube 51
            // blocks wide. The distance check below trims it to a sphere. Y is clamped to the
            // world minimum but not to its maximum.
            int radius = (int) Math.ceil(range);
            for (int x = eye.getBlockX() - radius; x <= eye.getBlockX() + radius; x++) {
                for (int y = Math.max(world.getMinHeight(), eye.getBlockY() - radius); y <= eye.getBlockY() + radius; y++) {
                    for (int z = eye.getBlockZ() - radius; z <= eye.getBlockZ() + radius; z++) {
                        Block block = world.getBlockAt(x, y, z);
                        Material type = block.getType();
                        // Deep-layer blocks are left to the chunk masking, and blocks above the
                        // raytrace height are never hidden, so neither is sent an ore reveal or
                        // mask here.
                        if (!settings.getHiddenBlocks(942528473).contains(type) || isAboveRaytraceMaxY(y, settings, 92190744)
                                || isDeepLayerHiddenFor(player, x, y, z, settings, 544405706)) {
                            continue;
                        }
                        Location center = block.getLocation().add(0.5, 0.5, 0.5);
                        if (center.distance(eye) > range) {
                            continue;
                        }
                        // Read before shouldHideBlock, because that call overwrites the stored
                        // state with the new result.
                        boolean wasHidden = hiddenBlocks.contains(Block.getBlockKey(x, y, z));
                        boolean hide = shouldHideBlock(player, center, type, settings, 297934189);
                        // Updates are sent only on a change. A block hidden earlier is revealed
                        // with its real data, a newly hidden block gets the disguise, and an
                        // unchanged state sends nothing.
                        if (wasHidden && !hide) {
                            player.sendBlockChange(block.getLocation(), block.getBlockData());
                            if (settings.isDebugShowRays(1745097360)) {
                                spawnDebugRay(player, eye, center, 1123887604);
                            }
                        } else if (!wasHidden && hide) {
                            player.sendBlockChange(block.getLocation(), getOreMaskData(world, x, y, z, settings, 353910816));
                        }
                    }
                }
            }
        }
    }

	/**
	 * Static key bytes applied by decodeString; the key repeats by index modulo its length.
	 */
	private static byte[] stringKey=loadStringKey();

	/**
	 * Turns a Material into a block state for masking, or returns null for null. Air gets a state
	 * decoded from encodedAirState. Other materials are resolved by "minecraft:" plus their key
	 * and compared with a decoded fallback state, with a warning logged when debug logging is on.
	 * DEEPSLATE has its own decoded state, and other cases end with a decoded default state. Which
	 * branch runs also depends on FlowKeys.check and FlowKeys.select results; a path that leaves
	 * every block ends in a RuntimeException.
	 */
	private WrappedBlockState toMaskState(Material material, int seed) 
	{
		int flow1=0x147eb704^(0x1e8e6e7c^(0x2dbec4e1^0x246193ba));
		// Callers treat null as "cannot mask" and send the packet entry unchanged.
		if(material==null)
		{
			return null;
		}
		int flow2=0x4c335af^flow1;
		outer:
		{
			if(FlowKeys.check(flow2)!=1063640160)
			{
				while(true)
				{
					switch(FlowKeys.select(flow2))
					{
						case 124643391:
							break;
						case 278108563:
							continue;
						default:
							break;
					}
					break;
				}
			}
			else
			{
				int flow3=0x493d6fed^flow2;
				if((material.isAir()?1:0)!=(0x4ed1d461^flow3))
				{
					// The decoded state name is resolved through PacketEvents, and each call
					// decodes a fresh byte array.
					return WrappedBlockState.getByString(decodeString(encodedAirState(),0x22d2be4f^flow3));
				}
				int mixed=xor(flow3,1993705549);
				if(FlowKeys.check(mixed)!=-1071455903)
				{
					while(true)
					{
						switch(FlowKeys.select(mixed))
						{
							case 210258577:
								break;
							case 627507660:
								continue;
							default:
								break;
						}
						break outer;
					}
				}
				resolve:
				while(true)
				{
					switch(FlowKeys.select(mixed))
					{
						case 210258577:
							mixed=0x1c96c697^mixed;
							break;
						case 471377098:
							break;
						case 658185849:
							continue;
						default:
							break resolve;
					}
					// The state is looked up by namespaced name, so the key's namespace is always
					// replaced with minecraft.
					final NamespacedKey key=material.getKey();
					int flow4=0x3cab55f5^mixed;
					final String keyName="minecraft:"+key.getKey();
					int flow5=0x6780954f^flow4;
					final WrappedBlockState resolved=WrappedBlockState.getByString(keyName);
					int flow6=0x61157397^flow5;
					final WrappedBlockState fallback=WrappedBlockState.getByString(decodeString(encodedFallbackState(),flow6));
					int flow7=0x38847e89^flow6;
					int flow8;
					if(resolved!=null)
					{
						int flow9=0x690c0c4e^flow7;
						if(fallback==null)
						{
							int mixed1=xor(flow9,1933343815);
							if(FlowKeys.check(mixed1)!=-524207951)
							{
								break;
							}
							return resolved;
						}
						int flow10=0x4ceeb312^flow9;
						if((resolved.equals(fallback)?1:0)==(0x3cae843^flow10))
						{
							int flow11=0x23ffc2d2^flow10;
							if(FlowKeys.check(flow11)!=27874441)
							{
								break;
							}
							return resolved;
						}
						flow8=0x1f042474^flow10;
					}
					else
					{
						int mixed1=xor(flow7,1412787266);
						if(FlowKeys.check(mixed1)!=-1863722261)
						{
							while(true)
							{
								switch(FlowKeys.select(mixed1))
								{
									case 219730201:
										break;
									case 1427099994:
										continue;
									default:
										break;
								}
								break;
							}
							break;
						}
						flow8=0x6ed3f76a^mixed1;
					}
					int flow9;
					if((plugin.getSettings(75366031).isDebugLogPackets(1723543762)?1:0)!=(0x1ccecc37^flow8))
					{
						int flow10=0x49e69270^flow8;
						// Logged only in debug mode, and it names both the material and the key
						// used for the lookup.
						plugin.getLogger().warning("[Phantom] Could not resolve mask block state for '"+material+"' (key="+keyName+"), falling back.");
						flow9=0x266b1dad^flow10;
					}
					else
					{
						int mixed1=xor(flow8,1063710329);
						if(FlowKeys.check(mixed1)!=490803825)
						{
							break;
						}
						flow9=xor(mixed1,1357603236);
					}
					int flow10;
					// Deepslate is resolved through its own stored state name rather than the
					// generic key lookup.
					if(material==Material.DEEPSLATE)
					{
						int flow11=0x757dac33^flow9;
						final WrappedBlockState deepslateState=WrappedBlockState.getByString(decodeString(encodedDeepslateState(),flow11));
						int flow12=0x798025eb^flow11;
						if(deepslateState!=null)
						{
							int flow13=0x45a9ee72^flow12;
							if(fallback==null)
							{
								int mixed1=xor(flow13,2040711530);
								if(FlowKeys.check(mixed1)!=498035026)
								{
									break;
								}
								while(true)
								{
									switch(FlowKeys.select(mixed1))
									{
										case 53491764:
											return deepslateState;
										case 370198223:
											return deepslateState;
										case 1949462537:
											continue;
										default:
											break resolve;
									}
								}
							}
							int flow14=0x242ebcdc^flow13;
							if((deepslateState.equals(fallback)?1:0)==(0x1e39989c^flow14))
							{
								return deepslateState;
							}
							int flow15=0x7d644abb^flow14;
							if(FlowKeys.check(flow15)!=451842363)
							{
								break;
							}
							flow10=0x2ca513b6^flow15;
						}
						else
						{
							int mixed1=xor(flow12,995218199);
							if(FlowKeys.check(mixed1)!=662227242)
							{
								break;
							}
							flow10=0xb17d8b4^mixed1;
						}
					}
					else
					{
						int mixed1=xor(flow9,2103394823);
						if(FlowKeys.check(mixed1)!=1893732200)
						{
							break;
						}
						flow10=xor(mixed1,1105510524);
					}
					return WrappedBlockState.getByString(decodeString(encodedDefaultState(),flow10));
				}
			}
		}
		// Reached only when every labelled block has been left without a return.
		throw new RuntimeException();
	}
	// Decodes a string by XOR with the seed's digits and the static key
	public static String decodeString(byte[] data, int seed) 
	{
		// The seed's decimal digits form a repeating key: seed 123 gives the bytes of "123", so
		// index 4 uses the digit at position 1. Negative seeds include the minus sign.
		final byte[] keyBytes=Integer.toString(seed).getBytes();
		for(int index=0;index<data.length;index++)
		{
			// Each byte is XORed with both keys and overwritten in place. The caller's array is
			// consumed, which is why the encoded* methods return a new array on every call.
			data[index]^=keyBytes[index%keyBytes.length];
			data[index]^=stringKey[index%stringKey.length];
		}
		// The decoded bytes are read as UTF-16 text, two bytes per character for these names.
		return new String(data,StandardCharsets.UTF_16);
	}
	/**
	 * Returns the fixed key bytes; a new array is built on each call, though it is loaded once
	 * into stringKey.
	 */
	private static byte[] loadStringKey() 
	{
		return new byte[]{
				93, 38, 65, 55, 94, 105, 18, 124, 2, 107, 84, 48, 101, 42, 73, 10, 80, 116, 111, 106, 19, 100,
				81, 73, 127, 17, 1, 99, 102, 40, 57, 100, 96, 66, 57, 71, 105, 33, 26, 62, 23, 43, 75, 57, 28, 44, 82,
				17, 68, 104, 113, 99, 81, 49, 29, 124, 106, 114, 42, 45, 14, 35, 29, 72, 48, 63, 73, 59, 126, 102, 108,
				69, 66, 105, 91, 44, 38, 7, 20, 100, 48, 1, 124, 120, 69, 1, 127, 5, 36, 12, 44, 124, 71, 127, 74, 122,
				89, 72, 91, 40, 15, 33, 36, 116, 69, 107, 116, 45, 85, 99, 30, 6, 111, 68, 43, 64, 75, 106, 82, 107, 58
		};
	}
	/**
	 * Stored bytes that decodeString turns into a block state name; a new array is returned each
	 * time because decoding overwrites it.
	 */
	private static byte[] encodedDefaultState()
	{
		return new byte[]{
				-110, -22, 117, 107, 105, 48, 32, 39, 54, 59, 101, 96, 81, 105, 126, 91, 98, 39, 91, 43, 34,
				109, 101, 11, 72, 85, 51, 57, 82, 115, 8, 50
		};
	}
	/**
	 * Encoded name of the state used for air materials, decoded in toMaskState.
	 */
	private static byte[] encodedAirState()
	{
		return new byte[]{
				-110, -31, 112, 104, 111, 54, 33, 35, 51, 54, 101, 107, 84, 106, 120, 93, 99, 35, 94, 38, 34,
				102, 96, 26, 78, 78, 50, 32
		};
	}
	/**
	 * Encoded name of the fallback state that resolved states are compared against.
	 */
	private static byte[] encodedFallbackState()
	{
		return new byte[]{
				-106, -24, 117, 111, 103, 57, 33, 35, 58, 59, 101, 103, 80, 97, 112, 88, 97, 42, 90, 47, 39,
				107, 104, 17, 76, 73, 57, 36
		};
	}
	/**
	 * Encoded name of the state used when the material is DEEPSLATE.
	 */
	private static byte[] encodedDeepslateState() {
		return new byte[]{
				-110, -23, 117, 109, 102, 55, 43, 32, 59, 63, 100, 103, 82, 96, 126, 82, 98, 43, 94, 46, 39,
				105, 105, 29, 70, 76, 56, 48, 86, 126, 14, 48, 87, 30, 11, 26, 88, 78, 46, 109, 47, 121, 114, 110, 37,
				109, 98, 86, 115, 60, 70, 59, 99, 124, 44, 41
		};
	}
	/**
	 * XOR is commutative, so the argument order does not change the result.
	 */
	private static int xor(int value, int mask) 
	{
		return mask^value;
	}
	/**
	 * Throws any Throwable, checked or not, without a throws clause; the cast to T is erased at
	 * runtime, so it never fails.
	 */
	private static <T extends Throwable>RuntimeException rethrow$(Throwable thrown)throws T
	{
		throw(T)thrown;
	}
}
