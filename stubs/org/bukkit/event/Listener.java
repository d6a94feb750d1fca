// Stand-in for Bukkit's Listener (Paper API), for running Phantom without a server.
package org.bukkit.event;

public interface Listener {
}
