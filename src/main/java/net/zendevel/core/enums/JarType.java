package net.zendevel.core.enums;

import java.util.Locale;

import org.bukkit.Bukkit;

/**
 * Server software the plugin runs on. Forks are listed before the software they build on, since
 * the first name contained in the server's name wins.
 */
public enum JarType {
    FOLIA,
    PURPUR,
    PAPER,
    SPIGOT,
    CRAFTBUKKIT,
    UNKNOWN;

    public static JarType getJarType() {
        final String name = Bukkit.getName().toUpperCase(Locale.ROOT);
        for (JarType type : values()) {
            if (name.contains(type.name())) return type;
        }
        return UNKNOWN;
    }
}
