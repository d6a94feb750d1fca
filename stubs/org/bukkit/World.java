// Stand-in for Bukkit's World (Paper API), for running Phantom without a server: blocks from y -64 to 319, air until set, and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    /** The blocks that are not air, by {@link Block#getBlockKey}. */
    public final Map<Long, Material> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    private final String name;
    private final UUID uid = UUID.randomUUID();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public int getMinHeight() {
        // Both height limits are fixed here. Bukkit reports each world's own limits, which differ
        // by dimension.
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Walks the ray block by block and returns the first block that is not air, hit where the ray enters it. */
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        double length = Math.sqrt(direction.lengthSquared());
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        int[] block = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            block[axis] = (int) Math.floor(origin[axis]);
            delta[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / step[axis]);
            double toEdge = step[axis] > 0 ? block[axis] + 1 - origin[axis] : origin[axis] - block[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : toEdge * delta[axis];
        }
        for (double travelled = 0; travelled <= maxDistance; ) {
            Block hit = getBlockAt(block[0], block[1], block[2]);
            if (!hit.getType().isAir()) {
                return new RayTraceResult(new Vector(origin[0] + step[0] * travelled, origin[1] + step[1] * travelled,
                        origin[2] + step[2] * travelled), hit);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            travelled = next[axis];
            next[axis] += delta[axis];
            block[axis] += step[axis] > 0 ? 1 : -1;
        }
        return null;
    }

    public void refreshChunk(int x, int z) {
        // This prints a line and resends the chunk to every player in this world, however far
        // away. Bukkit resends it only to players who have the chunk in view.
        System.out.println("refresh chunk " + x + " " + z);
        for (Entity entity : getEntities()) {
            if (entity instanceof Player) {
                ((Player) entity).sendChunk(x, z);
            }
        }
    }
}
