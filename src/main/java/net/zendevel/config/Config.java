/*
 * Holds the plugin's settings as public static fields, filled by loadConfig from config.yml
 * through ConfigManager. Each key is read with a built-in default, so a missing key yields that
 * default instead of an error. Fields keep their Java defaults (null, false, 0) until loadConfig
 * first runs, and each call overwrites every field at once. Discord embed fields are read from a
 * keyed section into a list of small immutable DiscordField holders.
 */
package net.zendevel.config;

import java.util.ArrayList;
import java.util.List;

import net.zendevel.config.managers.ConfigManager;

import org.bukkit.configuration.file.FileConfiguration;

public class Config {
    public static String languageFile;
    /**
     * Toggle switches for features; each is assigned exactly once per loadConfig call from its own
     * key.
     */
    public static boolean checkUpdate, proxyMode, allowToggle, vanillaMode, chatEnabled, chatForceBroadcast, actionBarEnabled, titleEnabled, bossBarEnabled, worldFiltersEnabled, causeFiltersEnabled, entityFiltersEnabled, weaponDetection, papiEnabled, soundEnabled, soundBroadcastToAll, hoverEnabled, clickEnabled, deathLogEnabled, discordEnabled, discordUseEmbed;

    /**
     * Read with getInt and no range check, so zero or negative values pass through unchanged.
     */
    public static int titleFadeIn, titleStay, titleFadeOut, bossBarDuration, deathLogMaxCache;
    /**
     * Names such as colours, styles, sounds and the storage method are kept as raw strings;
     * nothing here checks case or validity.
     */
    public static String bossBarColor, bossBarStyle, soundType, clickAction, clickValue, deathLogStorageMethod, discordUrl, discordUsername, discordAvatarUrl, discordContent, discordEmbedTitle, discordEmbedColor, discordEmbedDescription, discordEmbedThumbnail, mongodbUri, mongodbDatabase, mongodbCollection, discordEmbedFooterText, discordEmbedFooterIcon;

    /**
     * getStringList returns an empty list when the key is absent, so these are empty rather than
     * null after loading.
     */
    public static List<String> worldFiltersList, causeFiltersList, entityFiltersList, hoverLines;
    public static List<DiscordField> discordEmbedFields;

    /**
     * Requires ConfigManager to already hold config.yml, since every value comes from that
     * FileConfiguration.
     */
    public static void loadConfig() {
        FileConfiguration config = ConfigManager.getConfig("config.yml");
        languageFile = config.getString("language-file", "messages_en.yml");
        checkUpdate = config.getBoolean("check-update", true);
        proxyMode = config.getBoolean("proxy-mode", false);
        allowToggle = config.getBoolean("player-preferences.allow-toggle", true);
        vanillaMode = config.getBoolean("display.vanilla-messages", false);
        // The force-broadcast key sits under display, apart from the chat section whose enabled
        // flag follows.
        chatForceBroadcast = config.getBoolean("display.force-broadcast", false);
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
        // An empty click value is the default, so clicking has no payload unless one is
        // configured.
        clickValue = config.getString("features.interactive-chat.click.value", "");
        deathLogEnabled = config.getBoolean("death-log.enabled", true);
        deathLogStorageMethod = config.getString("death-log.storage-method", "YAML");
        deathLogMaxCache = config.getInt("death-log.max-cache", 200);
        // The MongoDB connection values are read whatever storage method is chosen; using them is
        // left to other code.
        mongodbUri = config.getString("death-log.mongodb.uri", "mongodb://localhost:27017");
        mongodbDatabase = config.getString("death-log.mongodb.database", "deathannouncer");
        mongodbCollection = config.getString("death-log.mongodb.collection", "death_logs");
        discordEnabled = config.getBoolean("discord-webhook.enabled", false);
        discordUrl = config.getString("discord-webhook.url", "");
        discordUsername = config.getString("discord-webhook.username", "DeathAnnouncer");
        discordAvatarUrl = config.getString("discord-webhook.avatar-url", "");
        discordUseEmbed = config.getBoolean("discord-webhook.message.use-embed", true);
        discordContent = config.getString("discord-webhook.message.content", "");
        discordEmbedTitle = config.getString("discord-webhook.embed.title", "☠ Death Log");
        discordEmbedColor = config.getString("discord-webhook.embed.color", "#FF0000");
        discordEmbedDescription = config.getString("discord-webhook.embed.description", "");
        discordEmbedThumbnail = config.getString("discord-webhook.embed.thumbnail", "");
        discordEmbedFooterText = config.getString("discord-webhook.embed.footer-text", "DeathAnnouncer - SpigotMC");
        discordEmbedFooterIcon = config.getString("discord-webhook.embed.footer-icon", "");
        // The fields list is rebuilt on each load, so entries removed from the file vanish after a
        // reload.
        discordEmbedFields = loadFields(config, "discord-webhook.embed.fields");
    }

    /**
     * Turns each direct child key of the section into one DiscordField, in the order getKeys
     * returns them. For example, a child "a" with name "World" and no value or inline gives
     * DiscordField("World", "N/A", false). A missing name falls back to "Unknown".
     */
    private static List<DiscordField> loadFields(FileConfiguration c, String path) {
        List<DiscordField> list = new ArrayList<>();
        // A missing path, or a path holding a scalar instead of a section, returns the empty list
        // instead of failing.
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
     * Immutable name, value and inline triple for one embed field; its final fields are set only
     * in the constructor.
     */
    public static class DiscordField {
        public final String name, value;
        public final boolean inline;
        public DiscordField(String name, String value, boolean inline) { this.name = name; this.value = value; this.inline = inline; }
    }
}
