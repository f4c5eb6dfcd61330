/*
 * Read-only contract for querying death log entries: the most recent ones up to a limit, or all
 * entries of one player.
 */
package net.zendevel.api;

import java.util.List;
import java.util.UUID;

import net.zendevel.api.model.DeathLogEntry;

public interface DeathLogProvider {
    List<DeathLogEntry> getRecentDeaths(int limit);
    List<DeathLogEntry> getDeathsByPlayer(UUID playerId);
}
