package net.zendevel.core.database.types;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.core.config.Config;
import net.zendevel.core.database.DeathLogStorage;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps death logs in deathlogs.yml in the plugin data folder under "logs.<timestamp>" keys. The
 * file is parsed once at construction and the in-memory copy is written out after changes. save
 * adds an entry, trims the oldest entries past the size cap, then writes. load walks the keys in
 * time order, deletes malformed or expired entries, gives the rest to the manager oldest first,
 * and writes only if it deleted something. save and load synchronize on the instance so their
 * edits to the shared config object do not interleave.
 */
public class YamlDeathLogStorage implements DeathLogStorage {

    private final File file;
    private final YamlConfiguration config;

    public YamlDeathLogStorage() {
        this.file = new File(DeathAnnouncer.getInstance().getDataFolder(), "deathlogs.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    private long getMaxAgeMillis() {
        // Retention below one day is raised to one day; 7 days gives 7 × 86,400,000 = 604,800,000
        // ms.
        long days = Math.max(1, Config.deathLogRetentionDays);
        return days * 24L * 60L * 60L * 1000L;
    }

    @Override
    public synchronized void save(DeathLogEntry entry) {
        // The timestamp is the key; a taken one moves on by a millisecond, so deaths in the same
        // millisecond are all kept.
        long timestamp = entry.getTimestamp();
        while (config.contains("logs." + timestamp)) timestamp++;
        String key = "logs." + timestamp;
        // A missing victim UUID is stored as a random one, so it stays fixed on later loads.
        config.set(key + ".victim.uuid", entry.getVictimUUID() != null ? entry.getVictimUUID().toString() : UUID.randomUUID().toString());
        config.set(key + ".victim.name", entry.getVictimName());

        // No killer is written as the text "null" and the name "None"; load turns "null" back into
        // no killer, but "None" comes back as the name.
        config.set(key + ".killer.uuid", entry.getKillerUUID() != null ? entry.getKillerUUID().toString() : "null");
        config.set(key + ".killer.name", entry.getKillerName() != null ? entry.getKillerName() : "None");

        config.set(key + ".cause", entry.getCause());
        config.set(key + ".weapon", entry.getWeapon());
        config.set(key + ".source", entry.getSource());
        config.set(key + ".world", entry.getWorld());
        config.set(key + ".coords.x", entry.getX());
        config.set(key + ".coords.y", entry.getY());
        config.set(key + ".coords.z", entry.getZ());

        // Without inventory data the key is left out, and load then reads it as null.
        if (entry.getInventoryData() != null) {
            config.set(key + ".inventory", entry.getInventoryData());
        }

        // Trimming runs before the write, so the file never exceeds the cap after a save. The new
        // entry itself is removed if its timestamp is among the oldest.
        trimExcessEntries();
        saveFile();
    }

    @Override
    public synchronized void load(DeathLogManager manager) {
        // No file yet means nothing has been stored.
        if (!file.exists()) return;
        ConfigurationSection logsSection = config.getConfigurationSection("logs");
        if (logsSection == null) return;

        long now = System.currentTimeMillis();
        long maxAge = getMaxAgeMillis();
        boolean modified = false;

        // Keys are sorted numerically so that older entries come first, because text order would
        // put "999" after "1000". Non-numeric keys sort as 0 and are deleted in the loop below.
        List<String> keys = new ArrayList<>(logsSection.getKeys(false));
        keys.sort(Comparator.comparingLong(k -> {
            try {
                return Long.parseLong(k);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }));

        for (String key : keys) {
            String path = "logs." + key;

            // check expiration
            long timestamp;
            try {
                timestamp = Long.parseLong(key);
            } catch (NumberFormatException e) {
                // malformed key, mark for removal
                config.set(path, null);
                modified = true;
                continue;
            }

            // A 2-day-old entry under a 1-day retention is deleted; a timestamp in the future has
            // a negative age and is kept.
            if (now - timestamp > maxAge) {
                config.set(path, null);
                modified = true;
                continue;
            }

            // validate it is a death log
            String victimName = config.getString(path + ".victim.name");
            // An entry without a victim name is skipped but left in the file.
            if (victimName == null) continue;

            String cause = config.getString(path + ".cause", "CUSTOM");

            String vUUIDStr = config.getString(path + ".victim.uuid");
            String kUUIDStr = config.getString(path + ".killer.uuid");

            UUID victimUUID = vUUIDStr != null ? UUID.fromString(vUUIDStr) : UUID.randomUUID();
            UUID killerUUID = (kUUIDStr != null && !kUUIDStr.equals("null") && !kUUIDStr.isEmpty())
                    ? UUID.fromString(kUUIDStr) : null;

            String world = config.getString(path + ".world", "world");
            int x = config.getInt(path + ".coords.x", 0);
            int y = config.getInt(path + ".coords.y", 0);
            int z = config.getInt(path + ".coords.z", 0);
            String inventory = config.getString(path + ".inventory", null);

            DeathLogEntry log = new DeathLogEntry(
                    victimUUID,
                    victimName,
                    killerUUID,
                    config.getString(path + ".killer.name"),
                    cause,
                    config.getString(path + ".weapon"),
                    config.getString(path + ".source"),
                    timestamp,
                    world,
                    x, y, z,
                    inventory
            );

            manager.loadLog(log);
        }

        if (modified) {
            saveFile();
        }
    }

    @Override
    public List<DeathLogEntry> loadRecent(int limit) {
        // Takes at most limit entries from the manager's in-memory list, in that list's order; the
        // file is not read.
        return new ArrayList<>(DeathAnnouncer.getInstance().getDeathLogManager().getLogs().stream().limit(limit).toList());
    }

    /**
     * Deletes the oldest entries by numeric key until the count fits the cap; a configured cap
     * below 50 is raised to 50.
     */
    private void trimExcessEntries() {
        ConfigurationSection section = config.getConfigurationSection("logs");
        if (section == null) return;

        // never keep fewer than 50 entries
        int maxEntries = Math.max(50, Config.deathLogMaxFileEntries);
        Set<String> keys = section.getKeys(false);
        // With a cap of 100 and 103 keys, the three smallest timestamps are removed; non-numeric
        // keys count as 0 and go first.
        if (keys.size() <= maxEntries) return;

        List<String> sortedKeys = new ArrayList<>(keys);
        sortedKeys.sort(Comparator.comparingLong(k -> {
            try {
                return Long.parseLong(k);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }));

        int toRemove = sortedKeys.size() - maxEntries;
        for (int i = 0; i < toRemove; i++) {
            config.set("logs." + sortedKeys.get(i), null);
        }
    }

    private void saveFile() {
        try {
            // A failed write is only logged; the in-memory entries stay and are written by the
            // next successful save.
            config.save(file);
        } catch (IOException e) {
            DeathAnnouncer.getInstance().getLogger().warning("Could not save deathlogs.yml: " + e.getMessage());
        }
    }

    @Override
    public void shutdown() {
        // nothing to close for YAML
    }
}
