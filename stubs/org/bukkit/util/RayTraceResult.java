// Stand-in for Bukkit's RayTraceResult (Paper API), for running Phantom without a server.
package org.bukkit.util;

import org.bukkit.block.Block;

/**
 * Lacks Bukkit's hit entity and block face.
 */
public class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;

    public RayTraceResult(Vector hitPosition, Block hitBlock) {
        this.hitPosition = hitPosition;
        this.hitBlock = hitBlock;
    }

    public Vector getHitPosition() {
        return hitPosition;
    }

    public Block getHitBlock() {
        return hitBlock;
    }
}
