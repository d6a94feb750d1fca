/*
 * Drives the Phantom plug-in through a Runner's text commands and checks, through the see and
 * status commands, what each joined player's client received. Each test first builds a Runner,
 * either plainly or through load, which writes an edited default config.yml into the temporary
 * plug-ins folder before enabling. The after-each hook disables whatever plug-in the test last
 * left in runner, and the shared scene puts alice at 5 50 14, outside the stone box on its z 14
 * side.
 */
package px86.phantom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Runner;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads Phantom from plugin.yml on the stand-in host, as the runner does, and checks what the player's client receives. */
class PhantomPluginTest {

    /** A stone cube with an enclosed diamond ore, a gold ore on top, an iron ore in its east face; an emerald ore enclosed above raytrace-max-y. */
    private static final String[] CUBE = {"fill 2 40 2 8 46 8 STONE", "set 5 43 5 DIAMOND_ORE", "set 5 47 5 GOLD_ORE",
            "set 8 43 5 IRON_ORE", "fill 4 69 4 6 71 6 STONE", "set 5 70 5 EMERALD_ORE", "join alice 5 50 14"};

    @TempDir
    Path plugins;
    private Runner runner;

    /** Enables the plug-in with the default config.yml, one text in it replaced first. */
    private void load(String text, String replacement) throws Exception {
        // The folder must be the data folder the Runner derives from plugin.yml, since the plug-in
        // reads config.yml there; the first test checks for the file at Phantom/config.yml.
        Path config = Files.createDirectories(plugins.resolve("Phantom")).resolve("config.yml");
        // The default is read from the test class path; String.replace changes every occurrence of
        // text, and a text that is not found leaves the file as it is.
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            Files.writeString(config, new String(defaults.readAllBytes()).replace(text, replacement));
        }
        // The file is in place before the Runner enables the plug-in, so the edited settings are
        // what onEnable reads.
        runner = new Runner(plugins);
    }

    private void run(String... lines) {
        for (String line : lines) {
            runner.run(line);
        }
    }

    private void assertSees(String player, String state, String position) {
        // The expected line mirrors the see command's output; a position the player never received
        // reads as nothing and fails the match.
        assertEquals(player + " sees minecraft:" + state + " at " + position, runner.run("see " + player + " " + position));
    }

    @AfterEach
    void disable() {
        // The first test has already disabled its plug-in, so onDisable runs on it a second time
        // here.
        runner.plugin.onDisable();
    }

    @Test
    void enableRegistersAndSchedulesDisableStopsBoth() throws Exception {
        // Plain Runner with no config.yml written first: the plug-in creates its default file on
        // enable.
        runner = new Runner(plugins);
        assertTrue(Files.exists(plugins.resolve("Phantom/config.yml")));
        run(CUBE);
        run("tick 5");
        // No chunk or block command has run, so the masked stone reached alice through the
        // plug-in's own sends during join or the five ticks.
        assertSees("alice", "stone", "5 43 5");
        runner.plugin.onDisable();
        // After disable a fresh chunk carries the raw diamond ore, the zombie behind the box stays
        // visible and no particles appear, so both the packet listener and the scheduled work have
        // stopped.
        run("chunk alice 0 0", "entity zombie 5 40 -2", "tick 10");
        assertSees("alice", "diamond_ore", "5 43 5");
        assertEquals("alice hidden entities [], particles 0", runner.run("status alice"));
    }

    @Test
    void settingsComeFromConfigFile() throws Exception {
        // Raising raytrace-max-y from 64 to 80 brings the emerald at y 70 under the limit, so it
        // is masked like the diamond.
        load("raytrace-max-y: 64", "raytrace-max-y: 80");
        run(CUBE);
        run("chunk alice 0 0");
        assertSees("alice", "stone", "5 70 5");
    }

    @Test
    void chunkDataHidesOnlyOresOutOfSightBelowRaytraceMaxY() throws Exception {
        load("", "");
        run(CUBE);
        run("chunk alice 0 0");
        // The diamond is enclosed on all sides and replaced; the gold at y 47 sits on the box's
        // top face in view; the emerald at y 70 is above the default limit of 64 and passes
        // unchanged.
        assertSees("alice", "stone", "5 43 5");
        assertSees("alice", "gold_ore", "5 47 5");
        assertSees("alice", "emerald_ore", "5 70 5");
    }

    @Test
    void blockChangeHidesOnlyOresOutOfSightBelowRaytraceMaxY() throws Exception {
        load("", "");
        run(CUBE);
        // Each BLOCK_CHANGE goes through the same sight test as chunk data.
        run("block alice 5 43 5", "block alice 5 47 5", "block alice 5 70 5");
        assertSees("alice", "stone", "5 43 5");
        assertSees("alice", "gold_ore", "5 47 5");
        assertSees("alice", "emerald_ore", "5 70 5");
    }

    @Test
    void multiBlockChangeHidesEachEntryOutOfSight() throws Exception {
        load("", "");
        run(CUBE);
        // One MULTI_BLOCK_CHANGE with two entries: each is judged on its own, the enclosed diamond
        // masked, the exposed gold kept.
        run("multi alice 5 43 5 5 47 5");
        assertSees("alice", "stone", "5 43 5");
        assertSees("alice", "gold_ore", "5 47 5");
    }

    @Test
    void deepLayerIsMaskedExceptNearPlayerBelowRevealY() throws Exception {
        load("", "");
        // bob moves to y 10 while alice stays at y 50; dirt is set at x 5 in chunk 0 and at x 53
        // in chunk 3.
        run("set 5 -10 5 DIRT", "set 53 -10 5 DIRT", "join alice 5 50 5", "join bob 5 50 5", "move bob 5 10 5");
        run("chunk alice 0 0", "chunk bob 0 0", "chunk bob 3 0");
        // Alice gets deepslate even at 6 -10 5, where only air was set, so the whole deep layer is
        // masked for her; bob sees the dirt near him but not the dirt 48 blocks away.
        assertSees("alice", "deepslate", "5 -10 5");
        assertSees("alice", "deepslate", "6 -10 5");
        assertSees("bob", "dirt", "5 -10 5");
        assertSees("bob", "deepslate", "53 -10 5");
    }

    @Test
    void joiningBelowRevealYResendsChunksAround() throws Exception {
        load("", "");
        // No chunk command runs; the dirt at x 21, in chunk 1, reaches alice only through the
        // chunks the plug-in resends when she joins at y 10.
        run("set 21 -10 5 DIRT", "join alice 5 10 5");
        assertSees("alice", "dirt", "21 -10 5");
    }

    @Test
    void scanRevealsInSightMasksOutOfSightAndWaitsForForcedRescan() throws Exception {
        load("show-rays: false", "show-rays: true");
        run(CUBE);
        // The coal at 3 46 3 is in the box's top layer under stone at 3 47 3; alice then moves to
        // 14 42 5, east of the box, facing the iron ore in its east face.
        run("set 3 46 3 COAL_ORE", "set 3 47 3 STONE", "chunk alice 0 0", "move alice 14 42 5", "tick 5");
        assertSees("alice", "iron_ore", "8 43 5");
        // show-rays is on, so the scan that revealed the iron also spawned particles for alice.
        assertTrue(runner.run("status alice").matches(".*particles [1-9].*"));
        run("move alice 5 50 14", "tick 5");
        // Back at 5 50 14 the east face is out of sight and the iron is masked again.
        assertSees("alice", "stone", "8 43 5");
        // Removing the stone over the coal does not reveal it 600 ticks after alice's last move,
        // only at 605, so world changes reach the client at a later rescan, not as they happen.
        run("set 3 47 3 AIR", "tick 595");
        assertSees("alice", "stone", "3 46 3");
        run("tick 5");
        assertSees("alice", "coal_ore", "3 46 3");
    }

    @Test
    void goingBelowRevealYAndBackResendsChunks() throws Exception {
        load("", "");
        // Going down to y 10 and ticking resends the chunk with the real dirt; coming back up to y
        // 50 resends it masked as deepslate.
        run("set 5 -10 5 DIRT", "join alice 5 50 5", "move alice 5 10 5", "tick 5");
        assertSees("alice", "dirt", "5 -10 5");
        run("move alice 5 50 5", "tick 5");
        assertSees("alice", "deepslate", "5 -10 5");
    }

    @Test
    void entityOutOfSightIsHiddenAndShownAgain() throws Exception {
        load("", "");
        run(CUBE);
        // The zombie at 5 40 -2 is on the far side of the box from alice at z 14, so the box
        // blocks her view of it.
        run("entity zombie 5 40 -2", "tick 5");
        assertEquals("alice hidden entities [zombie], particles 0", runner.run("status alice"));
        // Replacing the box with air clears the line of sight, and a later scan shows the zombie
        // again.
        run("fill 2 40 2 8 46 8 AIR", "tick 5");
        assertEquals("alice hidden entities [], particles 0", runner.run("status alice"));
    }

    @Test
    void oreWithOnlyAirBelowTakesMaskBlock() throws Exception {
        load("mask-block: STONE", "mask-block: AIR");
        // The diamond lies on the bottom layer of the box, so every block under it is air and the
        // configured mask-block, here AIR, is used instead.
        run("fill 10 60 10 14 63 14 STONE", "set 12 60 12 DIAMOND_ORE", "join alice 12 66 12", "block alice 12 60 12");
        assertSees("alice", "air", "12 60 12");
    }

    @Test
    void otherWorldsAreLeftAloneAndDebugLogsHiddenBlocks() throws Exception {
        // Changing the world list entry to nether leaves the Runner's only world, named world,
        // outside it, so the diamond is sent unchanged.
        load("  - world", "  - nether");
        run(CUBE);
        run("chunk alice 0 0");
        assertSees("alice", "diamond_ore", "5 43 5");
        runner.plugin.onDisable();

        // load builds a fresh Runner with a new Server and an empty world, so the scene must be
        // built again; the handler is added after enabling, so only messages logged from then on
        // are captured.
        load("log-packets: false", "log-packets: true");
        List<String> log = new ArrayList<>();
        runner.plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        run(CUBE);
        run("chunk alice 0 0");
        assertTrue(log.contains("[Phantom] Handling packet CHUNK_DATA for alice in world world"));
        assertTrue(log.contains("[Phantom] Hiding block via CHUNK_DATA at 5,43,5 type=DIAMOND_ORE"));
    }

    @Test
    void sightRules() throws Exception {
        load("", "");
        run(CUBE);
        // glass does not block the view; sight ends at max-ray-distance; the mask skips hidden types and air below
        run("set 9 43 5 GLASS", "join bob 14 42 5", "join carol 50 42 5", "block bob 8 43 5", "block carol 8 43 5");
        assertSees("bob", "iron_ore", "8 43 5");
        assertSees("carol", "stone", "8 43 5");
        // but it does not let the view through stone behind it
        run("set 12 43 5 GLASS", "set 10 43 5 STONE", "block bob 8 43 5");
        assertSees("bob", "stone", "8 43 5");
        // Under the redstone ore at 10 43 10 lie coal, air, then dirt; the mask takes the dirt,
        // skipping the ore and the air.
        run("fill 9 40 9 11 45 11 STONE", "set 10 40 10 DIRT", "set 10 41 10 AIR", "set 10 42 10 COAL_ORE",
                "set 10 43 10 REDSTONE_ORE", "block alice 10 43 10");
        assertSees("alice", "dirt", "10 43 10");
    }
}
