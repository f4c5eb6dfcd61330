/*
 * Holds each player's current and best kill streaks in static maps keyed by UUID, and broadcasts
 * messages when a streak reaches a milestone or ends. incrementStreak raises both values, while
 * resetStreak clears only the current streak, so the best survives. Announcement texts come from
 * Messages with placeholders filled in, then are turned into Adventure components from & colour
 * codes.
 */
package net.zendevel.bukkit.tracking;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.zendevel.core.config.Config;
import net.zendevel.core.config.Messages;
import net.zendevel.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class KillstreakManager {

    private static final Map<UUID, Integer> activeStreaks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> bestStreaks = new ConcurrentHashMap<>();
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    public static int incrementStreak(UUID uuid) {
        // A first kill turns a missing entry into 0 + 1 = 1.
        int streak = activeStreaks.compute(uuid, (k, v) -> (v == null ? 0 : v) + 1);
        // The best value only ever rises, e.g. best 7 and new streak 3 keeps 7.
        bestStreaks.compute(uuid, (k, best) -> Math.max(best == null ? 0 : best, streak));
        return streak;
    }

    public static int getStreak(UUID uuid) {
        return activeStreaks.getOrDefault(uuid, 0);
    }

    public static int getHighestStreak(UUID uuid) {
        // With no best stored, the current streak is returned instead.
        return bestStreaks.getOrDefault(uuid, getStreak(uuid));
    }

    public static int resetStreak(UUID uuid) {
        Integer previous = activeStreaks.remove(uuid);
        // Returns the streak that just ended (0 if none) so it can be passed on as finalStreak.
        return (previous != null) ? previous : 0;
    }

    public static void checkAndAnnounceStreak(Player killer, int newStreak) {
        if (!Config.killstreakEnabled) return;

        List<Integer> milestones = Config.killstreakMilestones;
        // Only exact milestone values announce: with milestones [5, 10], a streak of 5 is
        // announced and 6 is not.
        if (milestones == null || !milestones.contains(newStreak)) return;

        String rawMessage = Messages.getString("killstreak.announcement", "&e&lKILLSTREAK &8| &a{killer} &7is unstoppable with a streak of &c{streak} &7kills!");
        String formatted = rawMessage
                .replace("{killer}", killer.getName())
                .replace("{streak}", String.valueOf(newStreak));

        broadcastMessage(formatted);
    }

    public static void checkAndAnnounceShutdown(Player victim, Player killer, int finalStreak) {
        if (!Config.killstreakEnabled) return;
        if (!Config.killstreakAnnounceShutdown) return;
        
        int minStreak = Config.killstreakShutdownMinStreak;
        // Streaks below the minimum end silently, e.g. minimum 3 and a final streak of 2.
        if (finalStreak < minStreak) return;

        String rawMessage;
        // A null killer means an environment death, whose template has no {killer} placeholder.
        if (killer != null) {
            rawMessage = Messages.getString("killstreak.shutdown.killer", "&e&lSHUTDOWN &8| &a{killer} &7ended &e{player}'s &7streak of &c{streak} &7kills!");
            rawMessage = rawMessage.replace("{killer}", killer.getName());
        } else {
            rawMessage = Messages.getString("killstreak.shutdown.environment", "&e&lSHUTDOWN &8| &e{player} &7died to the environment and lost their streak of &c{streak} &7kills!");
        }

        String formatted = rawMessage
                .replace("{player}", victim.getName())
                .replace("{streak}", String.valueOf(finalStreak));

        broadcastMessage(formatted);
    }

    private static void broadcastMessage(String msg) {
        // The text goes through Utils.c and is then parsed as & colour codes before being
        // broadcast server-wide.
        Bukkit.broadcast(SERIALIZER.deserialize(Utils.c(msg)));
    }
}
