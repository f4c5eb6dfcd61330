/*
 * Upgrades a loaded config in place when its "config-version" differs from the plugin's own
 * version. It first moves values from old key paths to their new paths and drops the old top-level
 * sections. It then copies in each default key the user file lacks, without overwriting values the
 * user already has. Last, it stamps the current version. Sections listed as protected are copied
 * only when the user has none, so user lists are never mixed with default entries.
 */
package net.zendevel.core.config.migration;

import java.util.Set;

import net.zendevel.DeathAnnouncer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigMigrator {

    /**
     * Read once when the class is initialised, so the plugin instance must exist before this class
     * is first used.
     */
    private static final String LATEST_VERSION = DeathAnnouncer.getInstance().getPluginMeta().getVersion();
    /**
     * Paths whose user contents replace the defaults as a whole: if the user file has one of them,
     * the merge leaves it untouched.
     */
    private static final Set<String> PROTECTED_SECTIONS = Set.of(
            "discord-webhook.embed.fields",
            "discord-webhook.conditional-filter.rules"
    );

    public static void migrate(String name, FileConfiguration userConfig, FileConfiguration defaultConfig) {
        // A file with no version key counts as current and is left alone. Any mismatch triggers
        // migration because the check is plain string equality: "1.2" against "1.3" migrates, and
        // so would a newer user version.
        String current = userConfig.getString("config-version", LATEST_VERSION);
        if (current.equals(LATEST_VERSION)) return;

        DeathAnnouncer.Log("\u00a7eMigrating " + name + " from v" + current + " → v" + LATEST_VERSION);

        // Renaming runs before the merge, so the merge only fills paths that are still absent
        // after old values have moved to their new names.
        migrateOldPathsToNew(userConfig);
        mergeSection(userConfig, defaultConfig, "");
        userConfig.set("config-version", LATEST_VERSION);
    }

    private static void migrateOldPathsToNew(FileConfiguration config) {
        // general
        movePath(config, "language.file",                   "language-file");
        // Moving to "proxy-mode" replaces the old section with the single value; this works
        // because movePath reads the old value before it writes the new path.
        movePath(config, "proxy-mode.enabled",              "proxy-mode");

        // display
        movePath(config, "chat.enabled",                    "display.chat.enabled");
        movePath(config, "chat.vanilla-messages",           "display.vanilla-messages");
        movePath(config, "chat.force-broadcast",            "display.force-broadcast");

        // filters
        movePath(config, "worlds.enabled",                  "filters.worlds.enabled");
        movePath(config, "worlds.list",                     "filters.worlds.list");
        movePath(config, "cause-filter.enabled",            "filters.causes.enabled");
        movePath(config, "cause-filter.list",               "filters.causes.list");
        movePath(config, "entity-filter.enabled",           "filters.entities.enabled");
        movePath(config, "entity-filter.list",              "filters.entities.list");

        // features
        movePath(config, "features.weapon-detect",          "features.weapon-detection");
        movePath(config, "features.sound.sound",            "features.sound.type");
        movePath(config, "features.sound.all-players",      "features.sound.broadcast-to-all");
        movePath(config, "features.hover.enabled",          "features.interactive-chat.hover.enabled");
        movePath(config, "features.hover.lines",            "features.interactive-chat.hover.lines");
        movePath(config, "features.click.enabled",          "features.interactive-chat.click.enabled");
        movePath(config, "features.click.action",           "features.interactive-chat.click.action");
        movePath(config, "features.click.value",            "features.interactive-chat.click.value");

        // death log
        movePath(config, "death-log.storage",               "death-log.storage-method");

        // discord webhook
        movePath(config, "discord.enabled",                 "discord-webhook.enabled");
        movePath(config, "discord.webhook.url",             "discord-webhook.url");
        movePath(config, "discord.webhook.username",        "discord-webhook.username");
        movePath(config, "discord.webhook.avatar-url",      "discord-webhook.avatar-url");
        movePath(config, "discord.message.use-embed",       "discord-webhook.message.use-embed");
        movePath(config, "discord.message.content",         "discord-webhook.message.content");
        movePath(config, "discord.embed.title",             "discord-webhook.embed.title");
        movePath(config, "discord.embed.color",             "discord-webhook.embed.color");
        movePath(config, "discord.embed.description",       "discord-webhook.embed.description");
        movePath(config, "discord.embed.thumbnail",         "discord-webhook.embed.thumbnail");
        movePath(config, "discord.embed.footer.text",       "discord-webhook.embed.footer-text");
        movePath(config, "discord.embed.footer.icon",       "discord-webhook.embed.footer-icon");
        movePath(config, "discord.embed.fields",            "discord-webhook.embed.fields");

        // clean up old top-level keys
        config.set("language", null);
        config.set("chat", null);
        config.set("worlds", null);
        config.set("cause-filter", null);
        config.set("entity-filter", null);
        config.set("discord", null);
    }

    /**
     * Does nothing when the old path is absent, so running the migration twice has no further
     * effect.
     */
    private static void movePath(FileConfiguration config, String oldPath, String newPath) {
        if (config.contains(oldPath)) {
            config.set(newPath, config.get(oldPath));
            config.set(oldPath, null);
        }
    }

    /**
     * Walks the defaults from path downward, where an empty path means the root; target is written
     * to, and source is only read.
     */
    private static void mergeSection(FileConfiguration target, FileConfiguration source, String path) {
        // The root is never protected; a protected path is skipped only when the user already has
        // it.
        if (!path.isEmpty() && PROTECTED_SECTIONS.contains(path) && target.contains(path)) return;

        ConfigurationSection section = source.getConfigurationSection(path);
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            // For example, path "discord-webhook" and key "embed" give "discord-webhook.embed".
            String fullPath = path.isEmpty() ? key : path + "." + key;

            // Sections are walked recursively so missing keys deep inside an existing section are
            // still added. A missing protected section is not created empty first, so the walk
            // copies its default entries.
            if (source.isConfigurationSection(fullPath)) {
                if (!target.contains(fullPath) && !PROTECTED_SECTIONS.contains(fullPath)) {
                    target.createSection(fullPath);
                    DeathAnnouncer.Log("\u00a77Added missing section: \u00a7f" + fullPath);
                }
                mergeSection(target, source, fullPath);
            } else {
                // Leaf values are copied only when the key is absent, so a user's existing value
                // is kept even when it differs from the default.
                if (!target.contains(fullPath)) {
                    target.set(fullPath, source.get(fullPath));
                    DeathAnnouncer.Log("\u00a77Added missing config: \u00a7f" + fullPath);
                }
            }
        }
    }
}
