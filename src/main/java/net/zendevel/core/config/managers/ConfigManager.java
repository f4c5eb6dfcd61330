/*
 * Keeps YAML config files parsed in memory, each under a key made of its optional folder and file
 * name, and remembers the file each one came from. createConfig copies the bundled resource into
 * the data folder when the file is missing, then calls load. load parses the file, caches it,
 * migrates it against the bundled default of the same key, validates it and writes it back. reload
 * and reloadAll rerun load on the remembered files, so every reload also migrates, validates and
 * saves.
 */
package net.zendevel.core.config.managers;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.zendevel.DeathAnnouncer;
import net.zendevel.core.config.ConfigValidator;
import net.zendevel.core.config.migration.ConfigMigrator;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigManager {

    private static final Map<String, FileConfiguration> CACHE = new HashMap<>();
    private static final Map<String, File> FILES = new HashMap<>();

    private static File dataFolder() {
        return DeathAnnouncer.getInstance().getDataFolder();
    }

    public static void createConfig(String fileName) {
        createConfig(fileName, null);
    }

    public static void createConfig(String fileName, String folder) {
        File dir = (folder == null) ? dataFolder() : new File(dataFolder(), folder);
        if (!dir.exists()) dir.mkdirs();

        File file = new File(dir, fileName);

        if (!file.exists()) {
            // The resource path uses a forward slash whatever the platform, because it names an
            // entry inside the plugin jar.
            DeathAnnouncer.getInstance().saveResource(folder == null ? fileName : folder + "/" + fileName, false);
            DeathAnnouncer.Log("\u00a7c| Creating the " + fileName + " config...");
        }

        // The cache key keeps the folder: createConfig("en.yml", "lang") is stored as
        // "lang/en.yml", which is also the resource path that loadDefaultConfig uses.
        fileName = folder == null ? fileName : folder + "/" + fileName;
        load(fileName, file);
    }

    private static void load(String key, File file) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        FILES.put(key, file);
        CACHE.put(key, config);

        // This is the same object that was just cached, so the migration edits the cached config
        // in place before validation sees it.
        FileConfiguration user = getConfig(key);
        FileConfiguration defaults = loadDefaultConfig(key);

        ConfigMigrator.migrate(key, user, defaults);
        ConfigValidator.validate(key, config);

        // Writes back whatever migration or validation changed, so the file on disk matches the
        // cache after each load.
        save(key);
    }

    public static FileConfiguration getConfig(String name) {
        return CACHE.get(name);
    }

    public static FileConfiguration getConfig() {
        return CACHE.get("config.yml");
    }

    public static void save(String name) {
        try {
            // A name that was never loaded gives a null lookup; the resulting exception is caught
            // here and logged instead of thrown.
            CACHE.get(name).save(FILES.get(name));
        } catch (Exception e) {
            DeathAnnouncer.Log("\u00a7cFailed to save config " + name + ": " + e.getMessage());
        }
    }

    public static void reload(String name) {
        load(name, FILES.get(name));
    }

    public static void reloadAll() {
        FILES.forEach((k, v) -> load(k, v));
    }

    public static FileConfiguration loadDefaultConfig(String name) {
        try (InputStream in = DeathAnnouncer.getInstance().getResource(name)) {
            // Returns null when the jar bundles no resource under this name.
            if (in == null) return null;

            return YamlConfiguration.loadConfiguration(new InputStreamReader(in));
        } catch (Exception e) {
            return null;
        }
    }
}
