// Stand-in for the Paper API (org.bukkit.block.Block): only the members this project calls.
package org.bukkit.block;

import org.bukkit.Location;

public class Block {
    private final Location location;

    public Block(Location location) {
        this.location = location;
    }

    public Biome getBiome() { return location.getWorld().getBiome(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }
}
