/*
 * Upgrades a user config in place when its "config-version" is below 4. It first moves settings
 * from old paths to their new places and deletes the old top-level sections. It then copies in
 * each key from the bundled defaults that the user file lacks, and finally stamps the version. The
 * merge never overwrites an existing user value. A file at version 4 or higher returns early, so
 * defaults added later reach it only if LATEST_VERSION is raised.
 */
package net.zendevel.config.migration;

import java.util.Set;

import net.zendevel.DeathAnnouncer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigMigrator {

    private static final int LATEST_VERSION = 4;

    /**
     * A listed section that the user already has is kept as it stands, so default entries are not
     * merged back into it after the user removes them.
     */
    private static final Set<String> PROTECTED_SECTIONS = Set.of("discord-webhook.embed.fields");

    public static void migrate(String name, FileConfiguration userConfig, FileConfiguration defaultConfig) {

        // A file without the key reads as version 0, so it is always migrated.
        int current = userConfig.getInt("config-version", 0);
        if (current >= LATEST_VERSION) return;

        DeathAnnouncer.Log("§eMigrating " + name + " from v" + current + " → v" + LATEST_VERSION);

        // Moving first means the merge sees the user's values at their new paths and fills in only
        // what is still missing.
        migrateOldPathsToNew(userConfig);
        mergeSection(userConfig, defaultConfig, "");

        // Only the in-memory config changes here; ConfigManager.load writes it to disk afterwards.
        userConfig.set("config-version", LATEST_VERSION);
    }

    private static void migrateOldPathsToNew(FileConfiguration config) {
        movePath(config, "language.file", "language-file");
        movePath(config, "proxy-mode.enabled", "proxy-mode");

        // Chat / Display restructure
        movePath(config, "chat.enabled", "display.chat.enabled");
        movePath(config, "chat.vanilla-messages", "display.vanilla-messages");
        movePath(config, "chat.force-broadcast", "display.force-broadcast");

        // Worlds restructure
        movePath(config, "worlds.enabled", "filters.worlds.enabled");
        movePath(config, "worlds.list", "filters.worlds.list");

        // Cause/Entity filters restructure
        movePath(config, "cause-filter.enabled", "filters.causes.enabled");
        movePath(config, "cause-filter.list", "filters.causes.list");
        movePath(config, "entity-filter.enabled", "filters.entities.enabled");
        movePath(config, "entity-filter.list", "filters.entities.list");

        // Features renames
        movePath(config, "features.weapon-detect", "features.weapon-detection");
        movePath(config, "features.sound.sound", "features.sound.type");
        movePath(config, "features.sound.all-players", "features.sound.broadcast-to-all");

        // Interactive chat restructure
        movePath(config, "features.hover.enabled", "features.interactive-chat.hover.enabled");
        movePath(config, "features.hover.lines", "features.interactive-chat.hover.lines");
        movePath(config, "features.click.enabled", "features.interactive-chat.click.enabled");
        movePath(config, "features.click.action", "features.interactive-chat.click.action");
        movePath(config, "features.click.value", "features.interactive-chat.click.value");

        // Death log restructure
        movePath(config, "death-log.storage", "death-log.storage-method");

        // Discord restructure
        movePath(config, "discord.enabled", "discord-webhook.enabled");
        movePath(config, "discord.webhook.url", "discord-webhook.url");
        movePath(config, "discord.webhook.username", "discord-webhook.username");
        movePath(config, "discord.webhook.avatar-url", "discord-webhook.avatar-url");

        movePath(config, "discord.message.use-embed", "discord-webhook.message.use-embed");
        movePath(config, "discord.message.content", "discord-webhook.message.content");

        movePath(config, "discord.embed.title", "discord-webhook.embed.title");
        movePath(config, "discord.embed.color", "discord-webhook.embed.color");
        movePath(config, "discord.embed.description", "discord-webhook.embed.description");
        movePath(config, "discord.embed.thumbnail", "discord-webhook.embed.thumbnail");

        movePath(config, "discord.embed.footer.text", "discord-webhook.embed.footer-text");
        movePath(config, "discord.embed.footer.icon", "discord-webhook.embed.footer-icon");
        movePath(config, "discord.embed.fields", "discord-webhook.embed.fields");

        // Remove the old top-level sections
        config.set("language", null);
        config.set("chat", null);
        config.set("worlds", null);
        config.set("cause-filter", null);
        config.set("entity-filter", null);
        config.set("discord", null);
    }

    /**
     * Does nothing when the old path is absent, so running it twice is harmless; otherwise it
     * replaces whatever is at newPath. For example, "chat.enabled: false" becomes
     * "display.chat.enabled: false".
     */
    private static void movePath(FileConfiguration config, String oldPath, String newPath) {
        if (config.contains(oldPath)) {
            config.set(newPath, config.get(oldPath));
            config.set(oldPath, null);
        }
    }

    /**
     * Walks the defaults recursively starting from the empty path, which addresses the root, and
     * adds each path the target lacks.
     */
    private static void mergeSection(FileConfiguration target, FileConfiguration source, String path) {

        if (!path.isEmpty() && PROTECTED_SECTIONS.contains(path) && target.contains(path)) {
            return;
        }

        ConfigurationSection section =
                source.getConfigurationSection(path);

        if (section == null) return;

        // getKeys(false) returns direct children only; deeper levels are reached through the
        // recursive call.
        for (String key : section.getKeys(false)) {

            String fullPath = path.isEmpty() ? key : path + "." + key;

            // If the defaults hold features.sound.type and features.sound.volume and the user has
            // only type, the recursion into features.sound adds volume alone and logs it.
            if (source.isConfigurationSection(fullPath)) {

                if (!target.contains(fullPath)) {
                    target.createSection(fullPath);
                    DeathAnnouncer.Log("§7Added missing section: §f" + fullPath);
                }

                mergeSection(target, source, fullPath);

            } else if (!target.contains(fullPath)) {

                target.set(fullPath, source.get(fullPath));
                DeathAnnouncer.Log("§7Added missing config: §f" + fullPath);
            }
        }
    }
}
