// The stand-in host's runner: does for Phantom what a Paper server does for a plug-in. It reads plugin.yml, creates and enables
// its main class, runs a script of commands (the file named as its argument, else standard input), then disables the plug-in.
package host;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.states.WrappedBlockState;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Runner {
    public final Server server = new Server();
    public final World world = server.getWorld("world");
    public final JavaPlugin plugin;

    /** Loads and enables the plug-in that plugin.yml names, with its data folder in the given plug-ins folder. */
    public Runner(Path pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Runner.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, pluginsFolder.resolve((String) description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Runner runner = new Runner(Path.of("plugins"));
        try (BufferedReader script = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = script.readLine(); line != null; line = script.readLine()) {
                String output = runner.run(line);
                if (output != null) {
                    System.out.println(output);
                }
            }
        }
        runner.plugin.onDisable();
    }

    /** Runs one command and returns what it prints, or null. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        if (line.isBlank() || words[0].startsWith("#")) {
            return null;
        }
        try {
            switch (words[0]) {
                case "set" -> {
                    int[] at = numbers(words, 1, 4);
                    world.getBlockAt(at[0], at[1], at[2]).setType(Material.valueOf(words[4]));
                }
                case "fill" -> {
                    int[] corners = numbers(words, 1, 7);
                    for (int x = Math.min(corners[0], corners[3]); x <= Math.max(corners[0], corners[3]); x++) {
                        for (int y = Math.min(corners[1], corners[4]); y <= Math.max(corners[1], corners[4]); y++) {
                            for (int z = Math.min(corners[2], corners[5]); z <= Math.max(corners[2], corners[5]); z++) {
                                world.getBlockAt(x, y, z).setType(Material.valueOf(words[7]));
                            }
                        }
                    }
                }
                case "join" -> {
                    Player player = new Player(words[1], location(words));
                    world.entities.add(player);
                    server.getPluginManager().callEvent(new PlayerJoinEvent(player));
                }
                case "move" -> player(words[1]).teleport(location(words));
                case "entity" -> world.entities.add(new Entity(words[1], location(words), 0.6, 1.8));
                // A chunk reaches a player only when this command asks for it, unlike a Paper
                // server, which sends chunks on its own as players join and move.
                case "chunk" -> player(words[1]).sendChunk(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                case "block" -> player(words[1]).sendBlocks(PacketType.Play.Server.BLOCK_CHANGE, numbers(words, 2, 5));
                case "multi" -> player(words[1]).sendBlocks(PacketType.Play.Server.MULTI_BLOCK_CHANGE, numbers(words, 2, words.length));
                // The scheduler moves only here, one tick per loop, unlike Paper, which ticks
                // about twenty times a second by itself; tick with no count runs one.
                case "tick" -> {
                    for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                        server.getScheduler().tick();
                    }
                }
                case "see" -> {
                    int[] at = numbers(words, 2, 5);
                    WrappedBlockState state = player(words[1]).received.get(Block.getBlockKey(at[0], at[1], at[2]));
                    return words[1] + " sees " + (state == null ? "nothing" : state) + " at " + at[0] + " " + at[1] + " " + at[2];
                }
                case "status" -> {
                    List<String> hidden = new ArrayList<>();
                    player(words[1]).hiddenEntities.forEach(entity -> hidden.add(entity.getName()));
                    return words[1] + " hidden entities " + hidden + ", particles " + player(words[1]).particles;
                }
                default -> {
                    return "unknown command: " + line;
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException bad) {
            return "bad line: " + line + " (" + bad.getMessage() + ")";
        }
        return null;
    }

    private Player player(String name) {
        for (Player player : server.getOnlinePlayers()) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        throw new IllegalArgumentException("unknown player " + name);
    }

    private static int[] numbers(String[] words, int from, int to) {
        return Arrays.stream(words, from, to).mapToInt(Integer::parseInt).toArray();
    }

    /** NAME X Y Z [YAW PITCH] */
    private Location location(String[] words) {
        float yaw = words.length > 5 ? Float.parseFloat(words[5]) : 0;
        float pitch = words.length > 6 ? Float.parseFloat(words[6]) : 0;
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), yaw, pitch);
    }
}
