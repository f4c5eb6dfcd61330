/*
 * Counts totem pops per player UUID in a static map until reset returns the total and clears it.
 */
package net.zendevel.bukkit.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TotemTracker {

    private static final Map<UUID, Integer> totemPops = new ConcurrentHashMap<>();

    public static void recordPop(UUID uuid) {
        // merge stores 1 on the first pop and adds 1 after that.
        totemPops.merge(uuid, 1, Integer::sum);
    }

    public static int getPops(UUID uuid) {
        return totemPops.getOrDefault(uuid, 0);
    }

    public static int reset(UUID uuid) {
        Integer pops = totemPops.remove(uuid);
        return (pops != null) ? pops : 0;
    }
}
