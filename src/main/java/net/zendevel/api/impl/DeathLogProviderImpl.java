/*
 * Answers death-log queries by streaming the list that the injected manager returns from getLogs.
 * One query keeps the first entries in that list's order, and the other keeps entries where the
 * player was the victim or the killer; both return Stream.toList results, which are unmodifiable.
 */
package net.zendevel.api.impl;

import java.util.List;
import java.util.UUID;

import net.zendevel.api.DeathLogProvider;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;

public class DeathLogProviderImpl implements DeathLogProvider {

    private final DeathLogManager manager;

    public DeathLogProviderImpl(DeathLogManager manager) {
        this.manager = manager;
    }

    @Override
    public List<DeathLogEntry> getRecentDeaths(int limit) {
        // Keeps the first limit entries in whatever order getLogs yields; a negative limit makes
        // Stream.limit throw IllegalArgumentException.
        return manager.getLogs().stream()
                .limit(limit)
                .toList();
    }

    @Override
    public List<DeathLogEntry> getDeathsByPlayer(UUID playerId) {
        // The killer UUID can be null, so it is tested before equals; the victim UUID is compared
        // directly.
        return manager.getLogs().stream()
                .filter(e -> e.getVictimUUID().equals(playerId)
                        || (e.getKillerUUID() != null && e.getKillerUUID().equals(playerId)))
                .toList();
    }
}
