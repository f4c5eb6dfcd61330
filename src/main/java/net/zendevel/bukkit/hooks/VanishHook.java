package net.zendevel.bukkit.hooks;

import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/**
 * Vanish plugins mark hidden players with a "vanished" metadata value, so no plugin-specific API
 * is needed.
 */
public class VanishHook {

    public static boolean isPlayerVanished(Player player) {
        for (MetadataValue value : player.getMetadata("vanished")) {
            if (value.asBoolean()) return true;
        }
        return false;
    }
}
