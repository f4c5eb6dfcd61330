/*
 * Logs an error for each of three keys missing from a file, but only when the file name is
 * config.yml; any other file name passes without checks.
 */
package net.zendevel.core.config;

import net.zendevel.DeathAnnouncer;

import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigValidator {
    public static void validate(String name, FileConfiguration config) {
        check(config, name, "language-file");
        check(config, name, "discord-webhook.url");
        check(config, name, "discord-webhook.enabled");
    }

    private static void check(FileConfiguration cfg, String file, String path) {
        if (!cfg.contains(path) && file.equals("config.yml"))
            DeathAnnouncer.Log("§c[Config Error] Missing path '" + path + "' in " + file);
    }
}
