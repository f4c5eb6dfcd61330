package net.zendevel.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.ChatColor;
import net.zendevel.DeathAnnouncer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Utils {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    private static final String UPDATE_URL = "https://api.spigotmc.org/legacy/update.php?resource=130852";

    /**
     * Turns "&#RRGGBB" into the section-sign hex form (§x§R§R§G§G§B§B), then "&" codes into "§"
     * codes.
     */
    public static String c(String text) {
        final Matcher matcher = HEX_PATTERN.matcher(text);
        final StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        }
        matcher.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    public static Component componentColor(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(c(text));
    }

    /**
     * Maps the config's boss-bar style to adventure's overlay; SOLID and unknown styles give
     * PROGRESS.
     */
    public static BossBar.Overlay getBossBarOverlay(String style) {
        return switch (style.toUpperCase()) {
            case "SEGMENTED_6" -> BossBar.Overlay.NOTCHED_6;
            case "SEGMENTED_10" -> BossBar.Overlay.NOTCHED_10;
            case "SEGMENTED_12" -> BossBar.Overlay.NOTCHED_12;
            case "SEGMENTED_20" -> BossBar.Overlay.NOTCHED_20;
            default -> BossBar.Overlay.PROGRESS;
        };
    }

    public static List<String> getOnlinePlayerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }

    /**
     * Fetches the latest released version off the main thread and hands it to the callback, on
     * the async thread. On any failure a warning is logged and the callback is not called.
     */
    public static void checkUpdates(Consumer<String> callback) {
        Bukkit.getAsyncScheduler().runNow(DeathAnnouncer.getInstance(), task -> {
            final String latest;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(UPDATE_URL).openConnection();
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(4000);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    latest = reader.readLine();
                } finally {
                    connection.disconnect();
                }
                if (latest == null || latest.isBlank()) throw new IllegalStateException("empty answer");
            } catch (Exception e) {
                DeathAnnouncer.Log(Level.WARNING, "Could not check for updates: " + e.getMessage());
                return;
            }
            callback.accept(latest.trim());
        });
    }
}
