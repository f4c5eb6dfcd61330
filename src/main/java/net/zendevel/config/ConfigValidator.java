/*
 * Logs a config error for each of three expected keys that the configuration lacks, but only when
 * the file name passed in is exactly "config.yml". For any other name nothing is checked. It only
 * logs and never changes the configuration or stops loading.
 */
package net.zendevel.config;

import net.zendevel.DeathAnnouncer;

import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigValidator {

    public static void validate(String name, FileConfiguration config) {
        check(config, name, "language-file");
        check(config, name, "discord-webhook.url");
        check(config, name, "discord-webhook.enabled");
    }

    private static void check(FileConfiguration cfg, String file, String path) {
        if (!cfg.contains(path) && file.equals("config.yml")) {
            DeathAnnouncer.Log("§c[Config Error] Missing path '" + path + "' in " + file);
        }
    }
}
