package net.zendevel.core.enums;

import org.bukkit.Bukkit;

/**
 * Minecraft major version of the server, e.g. "1.21.4-R0.1-SNAPSHOT" gives v1_21. Versions from
 * 1.17 (the first on Java 17) on; anything else is UNKNOWN.
 */
public enum Version {
    v1_17,
    v1_18,
    v1_19,
    v1_20,
    v1_21,
    UNKNOWN;

    public static Version getServerVersion() {
        // "1.21.4-R0.1-SNAPSHOT" -> ["1", "21", "4"]
        final String[] parts = Bukkit.getBukkitVersion().split("-")[0].split("\\.");
        if (parts.length < 2) return UNKNOWN;
        try {
            return valueOf("v" + parts[0] + "_" + parts[1]);
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
