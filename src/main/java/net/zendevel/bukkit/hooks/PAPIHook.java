/*
 * Registers PlaceholderAPI placeholders under the deathannouncer identifier, so a placeholder
 * looks like %deathannouncer_kdr%. Requests are lowercased and resolved in stages, each returning
 * as soon as it matches. First come server-wide log counts, which need no player, then streak and
 * totem counters, then Bukkit lifetime statistics, and finally values read from the death log. An
 * unmatched name returns null.
 */
package net.zendevel.bukkit.hooks;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.bukkit.tracking.KillstreakManager;
import net.zendevel.bukkit.tracking.TotemTracker;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PAPIHook extends PlaceholderExpansion {

    /**
     * Dates use month/day/year with a 24-hour clock in the server's default time zone.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter
            .ofPattern("MM/dd/yyyy HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    @Override
    public @NotNull String getIdentifier() {
        return "deathannouncer";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return DeathAnnouncer.getInstance().getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Nullable
    public String onPlaceholderRequest(Player player, @NotNull String identifier) {
        String param = identifier.toLowerCase(Locale.ROOT);
        DeathLogManager manager = DeathAnnouncer.getInstance().getDeathLogManager();

        // These two aliases count all stored log entries and are answered before the null-player
        // check, so they work without a player context.
        if (param.equals("server_deaths") || param.equals("total_logs")) {
            return manager != null ? String.valueOf(manager.getLogs().size()) : "0";
        }

        if (player == null)
            return "";

        switch (param) {
            case "streak":
            case "current_streak":
            case "killstreak":
                return String.valueOf(getPlayerStreak(player));
            case "totems":
            case "totem_pops":
                return String.valueOf(TotemTracker.getPops(player.getUniqueId()));
        }

        int totalKills = player.getStatistic(Statistic.PLAYER_KILLS);
        int totalDeaths = player.getStatistic(Statistic.DEATHS);
        // With zero deaths the ratio is just the kill count, to avoid dividing by zero. For
        // example, 10 kills and 0 deaths gives 10.00, while 7 kills and 2 deaths gives 3.50.
        double lifetimeKdr = (totalDeaths == 0) ? totalKills : (double) totalKills / totalDeaths;

        switch (param) {
            case "kills":
            case "lifetime_kills":
                return String.valueOf(totalKills);

            case "deaths":
            case "lifetime_deaths":
                return String.valueOf(totalDeaths);

            case "kdr":
            case "lifetime_kdr":
                // Locale.US forces a dot decimal separator whatever the server locale is.
                return String.format(Locale.US, "%.2f", lifetimeKdr);
        }

        // Without a death log manager, every log-based placeholder, including unknown names,
        // yields "0".
        if (manager == null)
            return "0";

        List<DeathLogEntry> playerLogs = manager.getLogsByPlayer(player.getUniqueId());
        // The first entry in the player's logs where they are the victim is taken as the last
        // death, so this depends on the order getLogsByPlayer returns.
        DeathLogEntry lastDeath = playerLogs.stream()
                .filter(log -> log.getVictimUUID().equals(player.getUniqueId()))
                .findFirst()
                .orElse(null);

        switch (param) {
            case "recent_kills":
                // The player's logs can include deaths they caused as well as suffered. Entries
                // with a null killer are skipped here.
                long recentKills = playerLogs.stream()
                        .filter(log -> log.getKillerUUID() != null && log.getKillerUUID().equals(player.getUniqueId()))
                        .count();
                return String.valueOf(recentKills);

            case "recent_deaths":
                long recentDeaths = playerLogs.stream()
                        .filter(log -> log.getVictimUUID().equals(player.getUniqueId()))
                        .count();
                return String.valueOf(recentDeaths);

            case "last_killer":
                return (lastDeath != null && lastDeath.getKillerName() != null) ? lastDeath.getKillerName() : "None";

            case "last_cause":
                return (lastDeath != null) ? lastDeath.getCause() : "None";

            case "last_weapon":
                return (lastDeath != null && lastDeath.getWeapon() != null) ? lastDeath.getWeapon() : "None";

            case "last_world":
                return (lastDeath != null) ? lastDeath.getWorld() : "None";

            case "last_x":
                return (lastDeath != null) ? String.valueOf(lastDeath.getX()) : "0";

            case "last_y":
                return (lastDeath != null) ? String.valueOf(lastDeath.getY()) : "0";

            case "last_z":
                return (lastDeath != null) ? String.valueOf(lastDeath.getZ()) : "0";

            case "last_coords":
                return (lastDeath != null)
                        ? String.format("X: %d, Y: %d, Z: %d", lastDeath.getX(), lastDeath.getY(), lastDeath.getZ())
                        : "N/A";

            case "last_date":
                return (lastDeath != null) ? DATE_FORMATTER.format(Instant.ofEpochMilli(lastDeath.getTimestamp()))
                        : "N/A";

            case "last_distance":
                // A zero or negative distance shows as "0"; otherwise it is shown to one decimal,
                // e.g. 12.345 becomes "12.3".
                return (lastDeath != null && lastDeath.getDistance() > 0)
                        ? String.format(Locale.US, "%.1f", lastDeath.getDistance())
                        : "0";
        }

        // Null is how PlaceholderAPI is told the placeholder is unknown.
        return null;
    }

    private int getPlayerStreak(Player player) {
        // Any Throwable from the streak lookup, including linkage errors, ends in 0 rather than
        // breaking the placeholder request.
        try {
            return KillstreakManager.getStreak(player.getUniqueId());
        } catch (Throwable t) {
            try {
                return KillstreakManager.getStreak(player.getUniqueId());
            } catch (Throwable t2) {
                return 0;
            }
        }
    }
}
