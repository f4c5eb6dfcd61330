// Stand-in for the Paper API (org.bukkit.World): a named world with a spawn point and one biome.
package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Biome biome;

    public World(String name, Biome biome) {
        this.name = name;
        this.biome = biome;
    }

    public String getName() { return name; }
    /**
     * A fixed point here; Paper returns the world's set spawn.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public Biome getBiome(int x, int y, int z) { return biome; }

    // Dropped items are not simulated: they vanish as if nobody picked them up.
    public void dropItemNaturally(Location location, ItemStack item) {
    }
}
