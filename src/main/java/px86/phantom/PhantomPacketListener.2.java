package px86.phantom;

import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerMultiBlockChange;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PhantomPacketListener extends PacketListenerAbstract {
	// This class owns both the packet listener and a little bit of per-player state.
	private final PhantomPlugin plugin;
	private final Set<UUID> deepLayerRevealedPlayers;

	private void handleMultiBlockChange(PacketSendEvent event, Player player, PhantomSettings settings, int salt) {
		// MULTI_BLOCK_CHANGE carries the block updates for one chunk section.
		WrapperPlayServerMultiBlockChange wrapper = new WrapperPlayServerMultiBlockChange(event);
		WrapperPlayServerMultiBlockChange.EncodedBlock[] encodedBlocks = wrapper.getBlocks();
		if (encodedBlocks == null || encodedBlocks.length == 0) {
			// No usable block payload means nothing to hide.
			return;
		}

		World world = player.getWorld();
		WrappedBlockState fillerState = toMaskState(
				settings.getDeepLayerMaskBlock(172650677),
				1765101248);
		if (fillerState == null) {
			// Without a valid filler state there is nothing to send in place of hidden blocks.
			return;
		}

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
			deepLayerRevealedPlayers.remove(player.getUniqueId());
		}
	}

}
