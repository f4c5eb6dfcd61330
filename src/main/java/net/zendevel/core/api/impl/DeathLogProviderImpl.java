/*
 * Exposes the death log held by DeathLogManager through the DeathLogProvider API, reading the
 * manager's current list on every call.
 */
package net.zendevel.core.api.impl;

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
        // Keeps the first limit entries in the manager's list order. A negative limit makes
        // Stream.limit throw IllegalArgumentException, and Stream.toList returns an unmodifiable
        // list.
        return manager.getLogs().stream().limit(limit).toList();
    }

    @Override
    public List<DeathLogEntry> getDeathsByPlayer(UUID playerId) {
        // Matches entries where the player is the victim or the killer. The killer UUID may be
        // null, so it is null-checked before equals, while the victim UUID is assumed non-null.
        return manager.getLogs().stream()
                .filter(e -> e.getVictimUUID().equals(playerId) || (e.getKillerUUID() != null && e.getKillerUUID().equals(playerId)))
                .toList();
    }
}
