// Stand-in for Bukkit's Entity (Paper API), for running Phantom without a server: a named box standing in the world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class Entity {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final double width;
    private final double height;
    private Location location;

    public Entity(String name, Location location, double width, double height) {
        this.name = name;
        this.location = location;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Void here; Bukkit's teleport returns whether it succeeded.
     */
    public void teleport(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
