// Stand-in for the Paper API (org.bukkit.block.Biome): the biomes of the host's three worlds.
package org.bukkit.block;

public enum Biome {
    PLAINS, NETHER_WASTES, THE_END
}
