/*
 * Loads death-message templates from the language file chosen in config.yml and picks one at
 * random for each death. loadMessages must run first: it caches the parsed file and indexes
 * messages by upper-cased cause and lower-cased variant, such as default, killer and weapon. get
 * reads that index, while getConditionalMessage and getString read the cached file directly.
 */
package net.zendevel.core.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.zendevel.core.config.managers.ConfigManager;
import net.zendevel.utils.ConditionMatcher;
import net.zendevel.utils.Utils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Messages {
    private static FileConfiguration config;
    private static final Map<String, Map<String, List<String>>> deathMessages = new HashMap<>();
    private static final Random random = new Random();

    public static void loadMessages() {
        String langFile = getLanguage(ConfigManager.getConfig("config.yml"));
        // Looks in the languages folder first and falls back to the same name at the root.
        config = ConfigManager.getConfig("languages/" + langFile);

        // Fallback para o arquivo fora da pasta languages
        if (config == null) {
            config = ConfigManager.getConfig(langFile);
        }

        if (config == null) {
            System.out.println("§c[DeathAnnouncer] Failed to load messages file: " + langFile);
            return;
        }

        // The map is cleared only after a file has loaded, so a failed load keeps the previous
        // index. The cached file, however, is already null at that point.
        deathMessages.clear();
        
        ConfigurationSection baseSection = config.getConfigurationSection("death-messages");
        if (baseSection == null) {
            System.out.println("§cNo 'death-messages' section found in the messages file!");
            return;
        }

        for (String cause : baseSection.getKeys(false)) {
            String basePath = "death-messages." + cause;
            Map<String, List<String>> subMessages = new HashMap<>();

            // A cause written as a plain list is stored as its default variant. A cause written as
            // a section gives one entry per sub-key, lower-cased, with conditions skipped.
            if (config.isList(basePath)) {
                subMessages.put("default", config.getStringList(basePath));
            } else {
                ConfigurationSection subSection = config.getConfigurationSection(basePath);
                if (subSection != null) {
                    for (String type : subSection.getKeys(false)) {
                        if (type.equalsIgnoreCase("conditions")) continue; // Ignora as condições da listagem normal
                        subMessages.put(type.toLowerCase(), config.getStringList(basePath + "." + type));
                    }
                }
            }
            
            deathMessages.put(cause.toUpperCase(), subMessages);
        }
    }

    public static String get(String causeKey, boolean hasKiller, boolean hasWeapon) {
        // An unknown cause falls back to the DEFAULT entry, and then to an empty map. For example,
        // "lava" is looked up as LAVA; if neither LAVA nor DEFAULT exists, every branch below
        // finds nothing.
        Map<String, List<String>> subMessages = deathMessages.getOrDefault(causeKey.toUpperCase(), deathMessages.getOrDefault("DEFAULT", Collections.emptyMap()));
        List<String> options;
        
        if (hasKiller) {
            // The weapon variant is used only when a weapon is present, weapon detection is on and
            // that variant exists. Otherwise killer is used, falling back to default.
            if (hasWeapon && subMessages.containsKey("weapon") && Config.weaponDetection) {
                options = subMessages.get("weapon");
            } else {
                options = subMessages.getOrDefault("killer", subMessages.get("default"));
            }
        } else {
            options = subMessages.get("default");
        }

        // A missing or empty variant returns red placeholder text instead of null, so callers
        // always get a printable string.
        if (options == null || options.isEmpty()) return "§cMessage not found for: " + causeKey;
        return Utils.c(options.get(random.nextInt(options.size())));
    }

    public static String getConditionalMessage(Player victim, Player killer, String cause) {
        if (config == null) return null;
        // The cause is used exactly as passed, without the upper-casing get applies, so it must
        // match the key's case in the file.
        String path = "death-messages." + cause + ".conditions";
        
        if (config.isConfigurationSection(path)) {
            ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null) return null;
            for (String key : section.getKeys(false)) {
                // Rules are checked in file order, and the target defaults to VICTIM. The
                // condition is null when absent. A rule that matches but has no messages does not
                // stop the search; the first match with a non-empty list wins.
                String target = section.getString(key + ".target", "VICTIM");
                String condition = section.getString(key + ".condition");
                
                if (ConditionMatcher.evaluate(victim, killer, target, condition)) {
                    List<String> list = section.getStringList(key + ".messages");
                    if (!list.isEmpty()) return Utils.c(list.get(random.nextInt(list.size())));
                }
            }
        }
        return null;
    }

    public static String getString(String path, String def) {
        return config != null ? config.getString(path, def) : def;
    }

    private static String getLanguage(FileConfiguration config) {
        if (config == null) {
            return "messages_en.yml";
        }

        String selected = config.getString("language-file", "messages_en.yml");
        // Listed names map to themselves, and the English variants collapse to messages_en.yml;
        // for example, messages_en_gb.yml resolves to messages_en.yml. Any other name is returned
        // as configured.
        return switch (selected) {
            case "messages_br.yml" -> "messages_br.yml";
            case "messages_pt.yml" -> "messages_pt.yml";
            case "messages_it.yml" -> "messages_it.yml";
            case "messages_es.yml" -> "messages_es.yml";
            case "messages_en.yml", "messages_en_gb.yml", "messages_en_ca.yml" -> "messages_en.yml";
            default -> config.getString("language-file", "messages_en.yml");
        };
    }
}
