/*
 * Contract for death log backends: save one entry, replay all entries into a manager, fetch recent
 * ones and release resources.
 */
package net.zendevel.deathlog.database;

import java.util.List;

import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;

public interface DeathLogStorage {

    void save(DeathLogEntry entry);

    void load(DeathLogManager manager);

    List<DeathLogEntry> loadRecent(int limit);

    void shutdown();
}
