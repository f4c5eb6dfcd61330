/*
 * Holds the plugin settings as public static fields that loadConfig fills from config.yml, each
 * with a default used when its key is absent. Other code reads these fields directly, so
 * loadConfig must run before them and again on reload to refresh them. Discord embed fields and
 * conditional-filter rules are built from named subsections into the nested DiscordField and
 * DiscordConditionRule holders. loadConfig expects ConfigManager to return a loaded config.yml; a
 * null would throw NullPointerException at the first read.
 */
package net.zendevel.core.config;

import java.util.ArrayList;
import java.util.List;

import net.zendevel.core.config.managers.ConfigManager;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class Config {
    public static String languageFile;
    public static boolean checkUpdate;
    public static boolean proxyMode;
    public static boolean allowToggle;

    public static boolean vanillaMode;
    
    public static boolean chatEnabled;
    public static boolean chatForceBroadcast;
    
    public static boolean actionBarEnabled;
    public static boolean titleEnabled;
    public static int titleFadeIn, titleStay, titleFadeOut;
    public static boolean bossBarEnabled;
    public static String bossBarColor, bossBarStyle;
    public static int bossBarDuration;
    
    public static boolean worldFiltersEnabled;
    public static List<String> worldFiltersList;
    public static boolean causeFiltersEnabled;
    public static List<String> causeFiltersList;
    public static boolean entityFiltersEnabled;
    public static List<String> entityFiltersList;
    
    public static boolean weaponDetection;
    public static boolean papiEnabled;
    public static boolean soundEnabled;
    public static String soundType;
    public static boolean soundBroadcastToAll;
    
    public static boolean hoverEnabled;
    public static List<String> hoverLines;
    public static boolean clickEnabled;
    public static String clickAction, clickValue;

    public static boolean damageRecapEnabled;
    public static int damageRecapTrackDuration;
    public static boolean killstreakEnabled;
    public static List<Integer> killstreakMilestones;
    public static boolean killstreakAnnounceShutdown;
    public static int killstreakShutdownMinStreak;
    public static boolean sniperShotEnabled;
    public static double sniperShotMinDistance;
    public static boolean assistEnabled;
    public static int assistMinPercentage;

    public static boolean deathLogEnabled;
    public static String deathLogStorageMethod;
    public static int deathLogMaxCache;
    public static int deathLogRetentionDays;
    public static int deathLogMaxFileEntries;
    public static boolean deathLogSaveInventory;
    public static String deathLogGuiDateFormat;
    public static String deathLogGuiTimezone;

    public static String mongodbUri;
    public static String mongodbDatabase;
    public static String mongodbCollection;

    public static boolean discordEnabled;
    public static String discordUrl, discordUsername, discordAvatarUrl;
    public static boolean discordUseEmbed;
    public static String discordContent;
    public static boolean discordFilterCausesEnabled;
    public static List<String> discordFilterCausesList;
    public static boolean discordConditionFilterEnabled;
    /**
     * Created once and emptied inside loadConfig rather than replaced, so the same list object is
     * kept across reloads and rules from an earlier load do not pile up.
     */
    public static List<DiscordConditionRule> discordConditionRules = new ArrayList<>();

    public static String discordEmbedTitle;
    public static String discordEmbedColor;
    public static String discordEmbedDescription;
    public static String discordEmbedThumbnail;
    public static String discordEmbedFooterText;
    public static String discordEmbedFooterIcon;
    /**
     * Unlike the condition rules, this list is replaced by a fresh one from loadFields on each
     * load.
     */
    public static List<DiscordField> discordEmbedFields;

    public static void loadConfig() {
        FileConfiguration config = ConfigManager.getConfig("config.yml");

        // Every getter here supplies its own default, so a key missing from the file never leaves
        // a field null unless the file sets it to null explicitly.
        languageFile = config.getString("language-file", "messages_en.yml");
        checkUpdate = config.getBoolean("check-update", true);
        proxyMode = config.getBoolean("proxy-mode", false);
        allowToggle = config.getBoolean("player-preferences.allow-toggle", true);

        vanillaMode = config.getBoolean("display.vanilla-messages", false);
        chatForceBroadcast = config.getBoolean("display.force-broadcast", true);
        chatEnabled = config.getBoolean("display.chat.enabled", true);
        actionBarEnabled = config.getBoolean("display.action-bar.enabled", false);
        titleEnabled = config.getBoolean("display.title.enabled", false);
        titleFadeIn = config.getInt("display.title.fade-in", 10);
        titleStay = config.getInt("display.title.stay", 60);
        titleFadeOut = config.getInt("display.title.fade-out", 10);
        bossBarEnabled = config.getBoolean("display.boss-bar.enabled", false);
        bossBarColor = config.getString("display.boss-bar.color", "RED");
        bossBarStyle = config.getString("display.boss-bar.style", "SOLID");
        bossBarDuration = config.getInt("display.boss-bar.duration", 5);

        worldFiltersEnabled = config.getBoolean("filters.worlds.enabled", false);
        // Bukkit's getStringList returns an empty list for a missing path, so an enabled filter
        // with no list configured has nothing to match.
        worldFiltersList = config.getStringList("filters.worlds.list");
        causeFiltersEnabled = config.getBoolean("filters.causes.enabled", false);
        causeFiltersList = config.getStringList("filters.causes.list");
        entityFiltersEnabled = config.getBoolean("filters.entities.enabled", false);
        entityFiltersList = config.getStringList("filters.entities.list");

        weaponDetection = config.getBoolean("features.weapon-detection", true);
        papiEnabled = config.getBoolean("features.placeholderapi", true);
        soundEnabled = config.getBoolean("features.sound.enabled", false);
        soundType = config.getString("features.sound.type", "ENTITY_ENDER_DRAGON_DEATH");
        soundBroadcastToAll = config.getBoolean("features.sound.broadcast-to-all", false);
        hoverEnabled = config.getBoolean("features.interactive-chat.hover.enabled", true);
        hoverLines = config.getStringList("features.interactive-chat.hover.lines");
        clickEnabled = config.getBoolean("features.interactive-chat.click.enabled", false);
        clickAction = config.getString("features.interactive-chat.click.action", "SUGGEST_COMMAND");
        clickValue = config.getString("features.interactive-chat.click.value", "");
        damageRecapEnabled = config.getBoolean("features.damage-recap.enabled", true);
        damageRecapTrackDuration = config.getInt("features.damage-recap.track-duration", 15);
        killstreakEnabled = config.getBoolean("features.killstreak.enabled", true);
        // A missing milestones key yields an empty list rather than a default set, so killstreaks
        // have no milestones unless the file lists them.
        killstreakMilestones = config.getIntegerList("features.killstreak.milestones");
        killstreakAnnounceShutdown = config.getBoolean("features.killstreak.announce-shutdown", true);
        killstreakShutdownMinStreak = config.getInt("features.killstreak.shutdown-min-streak", 5);
        sniperShotEnabled = config.getBoolean("features.sniper-shot.enabled", true);
        sniperShotMinDistance = config.getDouble("features.sniper-shot.min-distance", 25.0);
        assistEnabled = config.getBoolean("features.kill-assist.enabled", true);
        assistMinPercentage = config.getInt("features.kill-assist.min-damage-percentage", 20);

        deathLogEnabled = config.getBoolean("death-log.enabled", true);
        deathLogStorageMethod = config.getString("death-log.storage-method", "YAML");
        deathLogMaxCache = config.getInt("death-log.max-cache", 200);
        deathLogRetentionDays = config.getInt("death-log.retention-days", 7);
        deathLogMaxFileEntries = config.getInt("death-log.max-file-entries", 500);
        deathLogSaveInventory = config.getBoolean("death-log.save-inventory", true);
        deathLogGuiDateFormat = config.getString("death-log.gui.date-format", "MM/dd/yyyy HH:mm:ss");
        // The timezone default is the literal string "default", not an empty value, so code
        // reading this field must treat that word as a special case.
        deathLogGuiTimezone = config.getString("death-log.gui.timezone", "default");

        mongodbUri = config.getString("death-log.mongodb.uri", "mongodb://localhost:27017");
        mongodbDatabase = config.getString("death-log.mongodb.database", "deathannouncer");
        mongodbCollection = config.getString("death-log.mongodb.collection", "death_logs");

        discordEnabled = config.getBoolean("discord-webhook.enabled", false);
        discordUrl = config.getString("discord-webhook.url", "");
        discordUsername = config.getString("discord-webhook.username", "DeathAnnouncer");
        discordAvatarUrl = config.getString("discord-webhook.avatar-url", "");
        discordUseEmbed = config.getBoolean("discord-webhook.message.use-embed", true);
        discordContent = config.getString("discord-webhook.message.content", "");
        discordFilterCausesEnabled = config.getBoolean("discord-webhook.filter-causes.enabled", false);
        discordFilterCausesList = config.getStringList("discord-webhook.filter-causes.list");

        discordEmbedTitle = config.getString("discord-webhook.embed.title", "☠ Death Log");
        discordEmbedColor = config.getString("discord-webhook.embed.color", "#FF0000");
        discordEmbedDescription = config.getString("discord-webhook.embed.description", "");
        discordEmbedThumbnail = config.getString("discord-webhook.embed.thumbnail", "");
        discordEmbedFooterText = config.getString("discord-webhook.embed.footer-text", "DeathAnnouncer");
        discordEmbedFooterIcon = config.getString("discord-webhook.embed.footer-icon", "");
        // Fields are read from named subsections in file order; see loadFields for the per-field
        // defaults.
        discordEmbedFields = loadFields(config, "discord-webhook.embed.fields");

        discordConditionFilterEnabled = config.getBoolean("discord-webhook.conditional-filter.enabled", false);
        discordConditionRules.clear(); // Limpa para recarregar no reload

        // Each direct child of rules is one rule; the child's name is used only to build the
        // lookup paths.
        ConfigurationSection condSection = config.getConfigurationSection("discord-webhook.conditional-filter.rules");
        if (condSection != null) {
            for (String key : condSection.getKeys(false)) {
                List<String> causes = condSection.getStringList(key + ".causes");
                // A missing causes key gives an empty list, a missing target gives ANY, and a
                // missing condition gives an empty string. The rule constructor then normalises
                // the target.
                String target = condSection.getString(key + ".target", "ANY");
                String condition = condSection.getString(key + ".condition", "");
                discordConditionRules.add(new DiscordConditionRule(causes, target, condition));
            }
        }
    }
    
    /**
     * Returns a new mutable list, left empty when the section is absent. Each direct child key
     * becomes one field, with defaults "Unknown" for name, "N/A" for value and false for inline.
     * For example, a child key "a" with only a name set yields a field with value "N/A" that is
     * not inline.
     */
    private static List<DiscordField> loadFields(FileConfiguration c, String path) {
        List<DiscordField> list = new ArrayList<>();
        if (c.getConfigurationSection(path) == null) return list;
        for (String key : c.getConfigurationSection(path).getKeys(false)) {
            String name = c.getString(path + "." + key + ".name", "Unknown");
            String value = c.getString(path + "." + key + ".value", "N/A");
            boolean inline = c.getBoolean(path + "." + key + ".inline", false);
            list.add(new DiscordField(name, value, inline));
        }
        return list;
    }

    /**
     * Immutable holder for one embed field, built only by loadFields.
     */
    public static class DiscordField {
        public final String name;
        public final String value;
        public final boolean inline;
        public DiscordField(String name, String value, boolean inline) {
            this.name = name; this.value = value; this.inline = inline;
        }
    }

    /**
     * Immutable holder for one conditional Discord rule. The causes list is stored as passed, not
     * copied.
     */
    public static class DiscordConditionRule {
        public final List<String> causes;
        public final String target;
        public final String condition;

        public DiscordConditionRule(List<String> causes, String target, String condition) {
            // A null or empty target becomes ANY, and any other value is upper-cased; for example,
            // "killer" becomes KILLER, so later comparisons can use upper-case names.
            this.causes = causes; this.target = target == null || target.isEmpty() ? "ANY" : target.toUpperCase(); this.condition = condition;
        }
    }
}
