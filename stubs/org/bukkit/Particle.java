// Stand-in for Bukkit's Particle (Paper API), for running Phantom without a server.
package org.bukkit;

public enum Particle {
    END_ROD
}
