/*
 * Loads YAML config files from the plugin data folder, copying the bundled default on first use.
 * Each parsed config and its file are cached under a key that is the file name, or folder/file
 * name. Every load, whether from createConfig, reload or reloadAll, migrates the config against
 * the bundled file with the same key, validates it and writes it back to disk. getConfig() with no
 * argument reads the "config.yml" key, so that file must be created before callers use it.
 */
package net.zendevel.config.managers;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.zendevel.DeathAnnouncer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigManager {

    /**
     * Both maps use the same keys. For an unknown key CACHE returns null, and save then logs the
     * resulting exception instead of writing.
     */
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

        if (!file.exists())
        {
            // The resource path matches the file's path under the data folder, and false keeps an
            // existing file from being overwritten.
            DeathAnnouncer.getInstance().saveResource((folder == null ? fileName : folder + "/" + fileName), false);
            DeathAnnouncer.Log("§c| Creating the " + fileName + " config...");
        }

        // For createConfig("en.yml", "lang") the key becomes "lang/en.yml", which is also the
        // resource path that loadDefaultConfig reads.
        fileName = (folder == null ? fileName : folder + "/" + fileName);
        load(fileName, file);
    }

    private static void load(String key, File file) {

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        FILES.put(key, file);
        CACHE.put(key, config);

        // This is the same object as config, so migration changes the cached instance, and
        // validation and save see the migrated values.
        FileConfiguration user = getConfig(key);
        FileConfiguration defaults = loadDefaultConfig(key);

        net.zendevel.config.migration.ConfigMigrator.migrate(key, user, defaults);
        net.zendevel.config.ConfigValidator.validate(key, config);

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
            CACHE.get(name).save(FILES.get(name));
        } catch (Exception e) {
            DeathAnnouncer.Log("§cFailed to save config " + name + ": " + e.getMessage());
        }
    }

    public static void reload(String name) {
        load(name, FILES.get(name));
    }

    public static void reloadAll() {
        // load puts into FILES again under the same key, which only replaces a value, so iterating
        // FILES does not fail.
        FILES.forEach(ConfigManager::load);
    }


    /**
     * Returns null when there is no bundled resource under this key or it cannot be read.
     */
    public static FileConfiguration loadDefaultConfig(String name) {
        try (InputStream in = DeathAnnouncer.getInstance().getResource(name)) {
            if (in == null) return null;
            return YamlConfiguration.loadConfiguration(new InputStreamReader(in));
        } catch (Exception e) {
            return null;
        }
    }
}
