/*
 * Collects the values for one death message and substitutes them into text. Callers chain the
 * builder methods after create(), each storing literal tokens such as {player} or {distance} in
 * one map, then call apply on each string to render. apply first replaces those literal tokens,
 * then resolves %killer_...% placeholders against the killer, and last hands the rest to
 * PlaceholderAPI for the main player. PlaceholderAPI use depends on a flag set only in player(),
 * so that call must come before apply for any % placeholder to resolve.
 */
package net.zendevel.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.zendevel.core.config.Config;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlaceholderContext {
    
    /**
     * Captures the part after "killer_", e.g. %killer_player_name% yields player_name.
     */
    private static final Pattern KILLER_PAPI_PATTERN = Pattern.compile("%killer_([a-zA-Z0-9_]+)%");
    
    /**
     * Maps literal tokens, braces included, to replacement text; null values are stored as empty
     * strings.
     */
    private final Map<String, String> values = new HashMap<>();
    private Player player;
    private Player killerPlayer;
    private boolean papiEnabled;
    
    public PlaceholderContext put(String placeholder, String value) {
        values.put(placeholder, value == null ? "" : value);
        return this;
    }

    public String apply(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        
        // Replacement is literal text, not regex, so braces in tokens need no escaping.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        
        if (papiEnabled && killerPlayer != null && text.contains("%killer_")) {
            Matcher matcher = KILLER_PAPI_PATTERN.matcher(text);
            StringBuilder sb = new StringBuilder();
            
            while (matcher.find()) {
                // The killer_ prefix is dropped and the remainder resolved for the killer, so
                // %killer_player_name% becomes the killer's own name.
                String innerPapi = "%" + matcher.group(1) + "%";
                String parsed = PlaceholderAPI.setPlaceholders(killerPlayer, innerPapi);
                // quoteReplacement keeps $ and \ in the resolved text literal instead of letting
                // appendReplacement read them as group references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(parsed));
            }
            matcher.appendTail(sb);
            text = sb.toString();
        }
        
        // Runs after the killer pass, so %killer_...% tokens are already replaced and only the
        // remaining placeholders resolve for player.
        if (papiEnabled && player != null) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        
        return text;
    }
    
    public PlaceholderContext player(Player player) {
        if (player == null) return this;
        
        this.player = player;
        // Needs both the config switch and the plugin being enabled. It is only computed here, so
        // without a player() call apply skips every PlaceholderAPI step.
        this.papiEnabled = Config.papiEnabled && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
        
        Location loc = player.getLocation();
        put("{player}", player.getName());
        put("{uuid}", player.getUniqueId().toString());
        put("{ping}", String.valueOf(player.getPing()));
        // Falls back to the text "world" when the location has no world.
        put("{world}", loc.getWorld() != null ? loc.getWorld().getName() : "world");
        put("{biome}", loc.getBlock().getBiome().name());
        // Block coordinates round down, e.g. x = -12.7 gives "-13".
        put("{x}", String.valueOf(loc.getBlockX()));
        put("{y}", String.valueOf(loc.getBlockY()));
        put("{z}", String.valueOf(loc.getBlockZ()));
        
        return this;
    }
    
    public PlaceholderContext killerPlayer(Player killerPlayer) {
        if (killerPlayer == null) return this;
        
        this.killerPlayer = killerPlayer;
        put("{killer_ping}", String.valueOf(killerPlayer.getPing()));
        // Locale.US forces a dot decimal separator, so 19.5 health renders as "19.5" whatever the
        // server locale.
        put("{killer_health}", String.format(Locale.US, "%.1f", killerPlayer.getHealth()));
        
        return this;
    }
    
    public PlaceholderContext death(String killer, String weapon, String cause) {
        put("{killer}", killer != null ? killer : "");
        put("{weapon}", weapon != null ? weapon : "");
        put("{cause}", cause != null ? cause : "");
        return this;
    }
    
    public PlaceholderContext distance(double distance) {
        // Zero or negative distances render as "0", and others keep one decimal, e.g. 12.34 gives
        // "12.3".
        put("{distance}", distance > 0 ? String.format(Locale.US, "%.1f", distance) : "0");
        return this;
    }
    
    public PlaceholderContext totems(int totems, String totemSuffix) {
        put("{totems}", String.valueOf(totems));
        put("{totem_suffix}", totemSuffix != null ? totemSuffix : "");
        return this;
    }
    
    public PlaceholderContext mace(double maceHeight, String maceSuffix) {
        // Heights below one block render as "0", and others are rounded, e.g. 3.6 gives "4".
        put("{mace_height}", maceHeight >= 1.0 ? String.valueOf(Math.round(maceHeight)) : "0");
        put("{mace_suffix}", maceSuffix != null ? maceSuffix : "");
        return this;
    }
    
    public PlaceholderContext assist(String assister, int percent, String assistSuffix) {
        put("{assister}", assister != null ? assister : "");
        // Non-positive percentages render as "0".
        put("{assist_percent}", percent > 0 ? String.valueOf(percent) : "0");
        put("{assist_suffix}", assistSuffix != null ? assistSuffix : "");
        return this;
    }
    
    public PlaceholderContext emoji(String emoji) {
        put("{emoji}", emoji != null ? emoji : "");
        return this;
    }
    
    public PlaceholderContext message(String message) {
        put("{message}", message != null ? message : "");
        return this;
    }
    
    public static PlaceholderContext create() {
        return new PlaceholderContext();
    }
}
