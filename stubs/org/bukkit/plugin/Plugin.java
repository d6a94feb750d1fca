// Stand-in for Bukkit's Plugin (Paper API), for running Phantom without a server.
package org.bukkit.plugin;

public interface Plugin {
}
