/*
 * Keeps a bounded, newest-first in-memory list of death log entries and passes new ones on to an
 * optional storage backend. The constructor has the storage replay its saved entries through
 * loadLog, which only caches them, while addLog both caches and saves. Both trim the cache to
 * maxSize by dropping from the tail. Reads work on the cache alone, as copies or filtered lists.
 */
package net.zendevel.bukkit.deathlog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.core.database.DeathLogStorage;

public class DeathLogManager {

    /**
     * The head holds the newest entry and the tail the oldest; after each add or load it holds at
     * most maxSize entries.
     */
    private final Deque<DeathLogEntry> cache = new ArrayDeque<>();

    private final DeathLogStorage storage;
    private final int maxSize;

    public DeathLogManager(DeathLogStorage storage, int maxSize) {
        this.storage = storage;
        this.maxSize = maxSize;
        // Loading fills the cache through loadLog(), so entries read back are not written to
        // storage again. A null storage (death log disabled) means the cache is all there is.
        if (storage != null) storage.load(this);
    }

    public void addLog(DeathLogEntry entry) {

        cache.addFirst(entry);

        // With maxSize 3 and three cached entries, a fourth add drops the oldest. With maxSize 0
        // every entry is dropped at once, though addLog still saves it.
        while (cache.size() > maxSize) {
            cache.removeLast();
        }

        if (storage != null) storage.save(entry);
    }

    public void loadLog(DeathLogEntry entry) {
        cache.addFirst(entry);
        while (cache.size() > maxSize) {
            cache.removeLast();
        }
    }

    public List<DeathLogEntry> getLogs() {
        return List.copyOf(cache);
    }

    public void shutdown() {
        if (storage != null) storage.shutdown();
    }

    /**
     * Matches deaths where the player was the victim or the killer; the null check covers deaths
     * that have no killer.
     */
    public List<DeathLogEntry> getLogsByPlayer(UUID uuid) {
        return cache.stream()
                .filter(log ->
                        log.getVictimUUID().equals(uuid) ||
                                (log.getKillerUUID() != null &&
                                        log.getKillerUUID().equals(uuid)))
                .toList();
    }

}
