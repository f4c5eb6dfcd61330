/*
 * Checks that an older config.yml is rewritten to the current layout, both by starting a host on
 * such a file and by calling ConfigMigrator.migrate directly with the bundled defaults. The first
 * test reads back the saved file, then uses the running host to show that moved settings such as
 * the language file and cause filter take effect. The second test covers unversioned files, moved
 * paths, merging of defaults and protected sections.
 */
package net.zendevel.core.config.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.zendevel.TestServer;
import net.zendevel.core.config.managers.ConfigManager;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.PaperHost;

class ConfigMigratorTest {

    /** Config migration: an older config.yml is moved to the new paths, completed, stamped and saved, and its settings apply. */
    @Test
    void olderConfigIsMigratedAtStart(@TempDir Path dir) throws Exception {
        // The file is written before the host starts, so the plugin finds it as its existing
        // config.
        File file = dir.resolve("plugins/DeathAnnouncer/config.yml").toFile();
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), String.join("\n",
                "config-version: 1.4.0",
                "language:", "  file: messages_es.yml",
                "chat:", "  enabled: true", "  force-broadcast: true",
                "cause-filter:", "  enabled: true", "  list: [DROWNING]",
                "features:", "  hover:", "    lines: ['{killer} / {weapon}']",
                "death-log:", "  storage: YAML",
                "discord:", "  embed:", "    fields:", "      who: {name: Who, value: '{player}'}", ""));
        // The host is started straight on the directory holding the hand-written config.
        PaperHost host = PaperHost.start(dir.toFile(), true);
        try {
            List<String> out = host.output();
            assertTrue(out.contains("[console] [DeathAnnouncer] Migrating config.yml from v1.4.0 → v2.0.0"));
            assertTrue(out.contains("[console] [DeathAnnouncer] Added missing config: features.kill-assist.min-damage-percentage"));
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
            assertEquals("2.0.0", saved.getString("config-version"));
            assertEquals("messages_es.yml", saved.getString("language-file"));
            assertEquals(List.of("DROWNING"), saved.getStringList("filters.causes.list"));
            assertEquals(List.of("{killer} / {weapon}"), saved.getStringList("features.interactive-chat.hover.lines"));
            assertEquals("YAML", saved.getString("death-log.storage-method"));
            // The fields section keeps only the user's who entry; no default fields are merged
            // into it.
            assertEquals(Set.of("who"), saved.getConfigurationSection("discord-webhook.embed.fields").getKeys(false));
            // A key missing from the old file is filled from the defaults, 20 here.
            assertEquals(20, saved.getInt("features.kill-assist.min-damage-percentage", -1));
            // Each old path is gone once its value has moved.
            for (String gone : List.of("language", "chat", "cause-filter", "discord", "death-log.storage")) assertFalse(saved.contains(gone), gone);

            host.run("join Alex");
            // The Spanish language file and the moved hover lines both apply: the unknown killer
            // and the empty hands come out in Spanish.
            assertEquals("[Alex] chat: Alex se ahogó <hover: Desconocido / Manos vacias>", host.run("hit Alex 30 DROWNING").stream().filter(l -> l.startsWith("[Alex] chat:")).findFirst().orElse(null));
            // FALL is outside the migrated cause filter, so Alex gets no death message.
            assertTrue(host.run("hit Alex 30 FALL").stream().noneMatch(l -> l.startsWith("[Alex] chat: Alex")));
        } finally {
            host.stop();
        }
    }

    /**
     * Rules: no version -> untouched; an old path replaces a value at the new path (also a section becoming a value);
     * merge adds nested missing keys and keeps set ones; protected lists are merged only when absent; version stamped.
     */
    @Test
    void movesMergeProtectedSectionsAndStamp(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            FileConfiguration defaults = ConfigManager.loadDefaultConfig("config.yml");
            YamlConfiguration unversioned = new YamlConfiguration();
            unversioned.set("language.file", "messages_it.yml");
            // Without config-version the file is left as it is, and its only leaf key is still
            // language.file.
            ConfigMigrator.migrate("config.yml", unversioned, defaults);
            assertEquals(Set.of("language.file"), unversioned.getKeys(true).stream().filter(k -> !unversioned.isConfigurationSection(k)).collect(java.util.stream.Collectors.toSet()));

            YamlConfiguration user = new YamlConfiguration();
            user.set("config-version", "1.0");
            user.set("language.file", "messages_it.yml");
            // Both the old language.file and the new language-file are set; the old value wins.
            user.set("language-file", "messages_es.yml");
            // The old path proxy-mode.enabled moves onto proxy-mode, so that section becomes the
            // plain value true.
            user.set("proxy-mode.enabled", true);
            user.set("display.chat.enabled", false);
            user.set("features.kill-assist.enabled", false);
            user.set("discord-webhook.embed.fields.x.name", "X");
            ConfigMigrator.migrate("config.yml", user, defaults);
            assertEquals("2.0.0", user.getString("config-version"));
            assertEquals("messages_it.yml", user.getString("language-file"));
            assertFalse(user.contains("language"));
            assertEquals(Boolean.TRUE, user.get("proxy-mode"));
            assertFalse(user.getBoolean("display.chat.enabled"));
            // display.title.stay was absent and is merged in with its default of 60, while the
            // user's chat setting is kept.
            assertEquals(60, user.getInt("display.title.stay", -1));
            assertFalse(user.getBoolean("features.kill-assist.enabled"));
            assertEquals(20, user.getInt("features.kill-assist.min-damage-percentage", -1));
            // fields was present, so the protected section keeps x alone; conditional-filter.rules
            // was absent and gets the default pvp-streaks rule.
            assertEquals(Set.of("x"), user.getConfigurationSection("discord-webhook.embed.fields").getKeys(false));
            assertEquals(Set.of("pvp-streaks"), user.getConfigurationSection("discord-webhook.conditional-filter.rules").getKeys(false));
            assertEquals("%deathannouncer_streak% >= 2", user.getString("discord-webhook.conditional-filter.rules.pvp-streaks.condition"));
        } finally {
            host.stop();
        }
    }
}
