package net.zendevel.core.database;

import java.util.List;

import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;

/**
 * Backend contract for death logs: store one entry, feed stored entries to a manager, read recent
 * ones, release resources.
 */
public interface DeathLogStorage {
    void save(DeathLogEntry entry);
    void load(DeathLogManager manager);
    List<DeathLogEntry> loadRecent(int limit);
    void shutdown();
}
