/*
 * Loads death-message templates from the chosen language file into a two-level map: death cause to
 * message type to candidate lines. get picks a list by cause, falling back to the DEFAULT cause,
 * then by whether there was a killer and a weapon. It returns one line chosen at random,
 * colour-converted. loadMessages must run before get, or every lookup returns the not-found text.
 */
package net.zendevel.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.zendevel.config.managers.ConfigManager;
import net.zendevel.utils.Utils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class Messages {
    private static FileConfiguration config;
    /**
     * Outer keys are causes stored upper-case; inner keys are types stored lower-case, with a bare
     * list stored under "default".
     */
    private static final Map<String, Map<String, List<String>>> deathMessages = new HashMap<>();

    private static final Random random = new Random();


    public static void loadMessages() {
        String langFile = getLanguage(ConfigManager.getConfig("config.yml"));

        config = ConfigManager.getConfig("languages/" + langFile);
        // Cleared first so causes removed from the file disappear after a reload; if the section
        // is missing, the map stays empty.
        deathMessages.clear();

        ConfigurationSection baseSection = config.getConfigurationSection("death-messages");
        if (baseSection == null) {
            System.out.println("§cNo 'death-messages' section found in the messages file!");
            return;
        }

        for (String cause : baseSection.getKeys(false)) {
            String basePath = "death-messages." + cause;
            Map<String, List<String>> subMessages = new HashMap<>();

            // A cause mapped straight to a list becomes its "default" set; a cause mapped to a
            // section gets one entry per child type.
            if (config.isList(basePath)) {
                subMessages.put("default", config.getStringList(basePath));
            } else {
                ConfigurationSection subSection = config.getConfigurationSection(basePath);

                if (subSection != null) {
                    for (String type : subSection.getKeys(false)) {
                        subMessages.put(type.toLowerCase(), config.getStringList(basePath + "." + type));
                    }
                }
            }
            deathMessages.put(cause.toUpperCase(), subMessages);
        }
    }

    /**
     * Example: causeKey "fall" with a killer but no weapon uses FALL's "killer" list, or its
     * "default" list if "killer" is absent. An unknown cause uses the DEFAULT entry instead.
     */
    public static String get(String causeKey, boolean hasKiller, boolean hasWeapon) {
        Map<String, List<String>> subMessages = deathMessages.getOrDefault(
                causeKey.toUpperCase(),
                deathMessages.getOrDefault("DEFAULT", Collections.emptyMap())
        );

        List<String> options;
        if (hasKiller) {
            // The weapon list is used only if it exists and weapon detection is on; otherwise
            // killer deaths fall back to "killer", then "default".
            if (hasWeapon && subMessages.containsKey("weapon") && Config.weaponDetection) {
                options = subMessages.get("weapon");
            } else {
                options = subMessages.getOrDefault("killer", subMessages.get("default"));
            }
        } else {
            options = subMessages.get("default");
        }

        // A missing or empty list yields a visible error string rather than null.
        if (options == null || options.isEmpty()) {
            return "§cMessage not found for: " + causeKey;
        }


        return Utils.c(options.get(random.nextInt(options.size())));
    }

    /**
     * Accepts only the listed language files; the English variants and any unrecognised name all
     * resolve to messages_en.yml.
     */
    private static String getLanguage(FileConfiguration config) {
        return switch (config.getString("language-file", "messages_en.yml")) {
            case "messages_br.yml" -> "messages_br.yml";
            case "messages_pt.yml" -> "messages_pt.yml";
            case "messages_it.yml" -> "messages_it.yml";
            case "messages_es.yml" -> "messages_es.yml";
            case "messages_en.yml", "messages_en_gb.yml", "messages_en_ca.yml" -> "messages_en.yml";
            default -> "messages_en.yml";
        };
    }
}
