/*
 * Builds and caches, for each language code, a map from each EntityType to its display name, read
 * from a Minecraft language JSON file downloaded over HTTP. loadTranslations fills the shared
 * static map once per language and falls back to en_us when a download fails. getMobName reads
 * from that map, falling back to en_us and finally to a name formatted from the enum constant.
 * Keys missing from the JSON are filled with that formatted name, so a loaded map covers each
 * constant.
 */
package net.zendevel.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zendevel.DeathAnnouncer;

import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class EntityTranslations {

    /**
     * Keyed by the lower-cased language code; a language appears here only after a full,
     * successful load.
     */
    public static final Map<String, Map<EntityType, String>> translations = new ConcurrentHashMap<>();
    private static final String DEFAULT_LANG = "en_us";

    public static void loadTranslations(JavaPlugin plugin, String lang) {
        lang = lang.toLowerCase();
        // Languages already loaded skip the network. A language whose load failed was never
        // stored, so the next call fetches it again.
        if (translations.containsKey(lang)) return;

        HttpURLConnection connection = null;
        try {
            // The request blocks the calling thread for up to 5 seconds to connect and 5 more to
            // read.
            connection = (HttpURLConnection) new URL("https://raw.githubusercontent.com/InventivetalentDev/minecraft-assets/26.2/assets/minecraft/lang/" + lang + ".json").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");

            if (connection.getResponseCode() != 200) {
                // FALLBACK LOGIC
                if (!lang.equals(DEFAULT_LANG)) {
                    plugin.getLogger().warning("Failed to load language: " + lang + ", falling back to " + DEFAULT_LANG);
                    loadTranslations(plugin, DEFAULT_LANG); // Try to load default
                } else {
                    plugin.getLogger().severe("Failed to load DEFAULT language (" + DEFAULT_LANG + "). No translations will be available.");
                }
                return;
            }

            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                
                Map<EntityType, String> langMap = new EnumMap<>(EntityType.class);
                for (EntityType type : EntityType.values()) {
                    // Keys are "entity.minecraft." plus the lower-cased constant, e.g.
                    // ZOMBIE_VILLAGER looks up entity.minecraft.zombie_villager.
                    String key = "entity.minecraft." + type.name().toLowerCase();
                    langMap.put(type, json.has(key) ? json.get(key).getAsString() : formatEnumName(type.name()));
                }

                translations.put(lang, langMap);
                DeathAnnouncer.Log("&c| Loaded language: " + lang);
            }

        } catch (Exception e) {
            plugin.getLogger().severe("Error loading language " + lang + ": " + e.getMessage());
            // Parse and I/O errors fall back the same way as a non-200 response.
            if (!lang.equals(DEFAULT_LANG)) {
                loadTranslations(plugin, DEFAULT_LANG);
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Lookup order is the requested language, then en_us, then the formatted constant name, so
     * unloaded languages still get a readable name.
     */
    public static String getMobName(EntityType type, String lang) {
        lang = lang.toLowerCase();
        // Requested language first
        Map<EntityType, String> map = translations.get(lang);
        if (map != null) return map.getOrDefault(type, formatEnumName(type.name()));
        
        // Then en_us; if even en_us isn't loaded, return formatted enum name
        Map<EntityType, String> fallback = translations.get(DEFAULT_LANG);
        if (fallback != null) return fallback.getOrDefault(type, formatEnumName(type.name()));
        
        return formatEnumName(type.name());
    }

    /**
     * Turns ZOMBIE_VILLAGER into "Zombie villager": underscores become spaces, everything is
     * lower-cased, then only the first character is capitalised.
     */
    public static String formatEnumName(String name) {
        name = name.replace("_", " ").toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
