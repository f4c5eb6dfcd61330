/*
 * Remembers the last mace smash fall height recorded against each victim UUID, with -1.0 meaning
 * nothing recorded.
 */
package net.zendevel.bukkit.tracking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MaceTracker {

    // In-memory store of mace smash fall heights, keyed by the victim's UUID
    private static final Map<UUID, Double> maceFallHeights = new ConcurrentHashMap<>();

    public static void recordSmash(UUID victimUuid, double height) {
        // A later smash on the same victim replaces the earlier height.
        maceFallHeights.put(victimUuid, height);
    }

    public static double getSmashHeight(UUID victimUuid) {
        return maceFallHeights.getOrDefault(victimUuid, -1.0);
    }

    /**
     * Reads and removes in one call, returning -1.0 when no height was stored.
     */
    public static double reset(UUID victimUuid) {
        Double height = maceFallHeights.remove(victimUuid);
        return (height != null) ? height : -1.0;
    }
}
