// Stand-in for Bukkit's NamespacedKey (Paper API), for running Phantom without a server.
package org.bukkit;

public class NamespacedKey {
    private final String key;

    /**
     * Key only; the real NamespacedKey also needs a namespace or plug-in.
     */
    public NamespacedKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
