/*
 * Entry point of the plug-in. On enable it writes the default config.yml if there is none, reads
 * it into settings, creates the packet listener, registers it with PacketEvents, has it start its
 * task and registers itself for join events. On disable it shuts the listener down and unregisters
 * it. Settings are read before the listener is built, so getSettings is already set when the
 * listener receives this plug-in. Each player join is passed on to the listener.
 */
package px86.phantom;

import com.github.retrooper.packetevents.PacketEvents;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PhantomPlugin extends JavaPlugin implements Listener {

    private PhantomSettings settings;
    private PhantomPacketListener packetListener;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        settings = PhantomSettings.fromConfig(getConfig(), 1482310376);
        packetListener = new PhantomPacketListener(this, 859265043);
        PacketEvents.getAPI().getEventManager().registerListener(packetListener);
        packetListener.refreshTask(2071946120);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        packetListener.shutdown(1360127485);
        PacketEvents.getAPI().getEventManager().unregisterListener(packetListener);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        packetListener.handlePlayerJoin(event.getPlayer(), 394715268);
    }

    public PhantomSettings getSettings(int key) {
        return settings;
    }
}
