/*
 * Keeps death log entries in deathlogs.yml in the plugin data folder, each under logs.<timestamp>
 * with nested victim and killer sections. The file is parsed once in the constructor. Every save
 * adds to that in-memory YamlConfiguration and rewrites the whole file. load replays stored
 * entries into the manager and skips malformed ones. loadRecent reads from the plugin's
 * DeathLogManager cache rather than from the file.
 */
package net.zendevel.deathlog.database.types;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.deathlog.database.DeathLogStorage;

import org.bukkit.configuration.file.YamlConfiguration;

public class YamlDeathLogStorage implements DeathLogStorage {

    private final File file;
    private final YamlConfiguration config;

    public YamlDeathLogStorage() {

        this.file = new File(
                DeathAnnouncer.getInstance().getDataFolder(),
                "deathlogs.yml"
        );

        // A missing file gives an empty configuration, and the first save creates the file.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public void save(DeathLogEntry entry) {

        // A taken timestamp moves on by a millisecond, so deaths in the same millisecond are all kept.
        long timestamp = entry.getTimestamp();
        while (config.contains("logs." + timestamp)) timestamp++;
        String key = "logs." + timestamp;

        config.set(key + ".victim.uuid", entry.getVictimUUID().toString());
        config.set(key + ".victim.name", entry.getVictimName());

        // A missing killer is written as "null", which load() understands
        config.set(key + ".killer.uuid", String.valueOf(entry.getKillerUUID()));
        config.set(key + ".killer.name", entry.getKillerName());

        config.set(key + ".cause", entry.getCause());
        config.set(key + ".weapon", entry.getWeapon());
        config.set(key + ".source", entry.getSource());

        try {
            // A failed write is ignored, but the entry stays in the in-memory config and goes to
            // disk with the next successful save.
            config.save(file);
        } catch (Exception ignored) {}
    }

    @Override
    public void load(DeathLogManager manager) {

        if (!file.exists()) return;

        if (config.getConfigurationSection("logs") == null) return;

        // Entries are replayed in file order, so the last key in the file ends up at the head of
        // the manager's cache.
        for (String key : config.getConfigurationSection("logs").getKeys(false)) {

            String path = "logs." + key;

            long timestamp;
            try {
                // The key is the timestamp, and non-numeric keys are skipped.
                timestamp = Long.parseLong(key);
            } catch (NumberFormatException e) {
                continue;
            }

            String victimName = config.getString(path + ".victim.name");
            if (victimName == null) continue;

            // Unlike the MongoDB backend, the cause is not checked against DamageCause here; only
            // a missing cause defaults to CUSTOM.
            String cause = config.getString(path + ".cause", "CUSTOM");

            String vUUIDStr = config.getString(path + ".victim.uuid");
            String kUUIDStr = config.getString(path + ".killer.uuid");

            // An entry without a victim UUID gets a new random one on each load, so player lookups
            // by victim will not find it.
            UUID victimUUID = vUUIDStr != null ? UUID.fromString(vUUIDStr) : UUID.randomUUID();
            // Treats the "null" string written by save as no killer.
            UUID killerUUID = (kUUIDStr != null && !kUUIDStr.equals("null"))
                    ? UUID.fromString(kUUIDStr)
                    : null;

            DeathLogEntry log = new DeathLogEntry(
                    victimUUID,
                    victimName,

                    killerUUID,
                    config.getString(path + ".killer.name"),

                    cause,
                    config.getString(path + ".weapon"),
                    config.getString(path + ".source"),

                    timestamp
            );

            manager.loadLog(log);
        }
    }

    @Override
    public List<DeathLogEntry> loadRecent(int limit) {
        // The newest limit entries cached by the manager.
        return new ArrayList<>(DeathAnnouncer.getInstance().getDeathLogManager().getLogs().stream().limit(limit).toList());
    }

    @Override
    public void shutdown() {}
}
