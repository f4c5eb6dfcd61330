/*
 * Tests of the /deathannouncer command and its aliases, run against a host that TestServer.start
 * builds in a JUnit temp dir. Each test feeds the host scripted lines through host.run, which
 * returns the output lines that line produced, and compares them to the expected chat, console or
 * tab text. Some behaviour is switched by assigning static fields such as Config.allowToggle,
 * Config.checkUpdate and DeathAnnouncer.upToDate in the middle of a test, with no reload. Every
 * test stops its host in a finally block.
 */
package net.zendevel.bukkit.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.zendevel.DeathAnnouncer;
import net.zendevel.TestServer;
import net.zendevel.core.config.Config;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.PaperHost;

class MainCommandTest {
    /**
     * Refusal text for a subcommand the sender lacks permission for; the loop in
     * tabCompletionAndPermissions checks it for each admin subcommand.
     */
    private static final String NO_PERM = "❌ You do not have permission to execute this command.";

    /** Toggle: hides death messages from that player only; console refused; allow-toggle off ignores the opt-out. */
    @Test
    void toggle(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            host.run("join Alex");
            host.run("join Steve");
            // The confirmation goes only to the player who toggled, as a single chat line.
            assertEquals(List.of("[Alex] chat: 🔕 Death messages have been DISABLED."), host.run("Alex: /deathannouncer toggle"));
            // With Alex opted out, the victim still sees his own death message as the first line,
            // and no output line is addressed to Alex.
            List<String> out = host.run("hit Steve 30 DROWNING");
            assertTrue(out.get(0).startsWith("[Steve] chat: Steve drowned <hover:"), out.toString());
            assertTrue(out.stream().noneMatch(l -> l.startsWith("[Alex]")), out.toString());
            // Matching is case-insensitive and also works through the /da alias; a second toggle
            // turns messages back on.
            assertEquals(List.of("[Alex] chat: ✅ Death messages have been ENABLED."), host.run("Alex: /da TOGGLE"));
            assertTrue(host.run("hit Steve 30 DROWNING").stream().anyMatch(l -> l.startsWith("[Alex] chat: Steve drowned <hover:")));
            // A line with no "Name:" prefix runs as the console, which the toggle refuses.
            assertEquals(List.of("[console] ❌ Only players can use this command."), host.run("deathannouncer toggle"));

            // Alex opts out again before toggling is disabled, so the next hit shows that a stored
            // opt-out is ignored rather than cleared.
            host.run("Alex: /deathannouncer toggle");
            Config.allowToggle = false;
            // With toggling disabled the command is refused, and the death message below still
            // reaches Alex despite his earlier opt-out.
            assertEquals(List.of("[Alex] chat: ❌ The toggle feature is currently disabled on this server."), host.run("Alex: /deathannouncer toggle"));
            assertTrue(host.run("hit Steve 30 DROWNING").stream().anyMatch(l -> l.startsWith("[Alex] chat: Steve drowned <hover:")));
        } finally {
            host.stop();
        }
    }

    /** Reload: an edited config.yml (language, delivery, hover) takes effect on reload; condition rules are not doubled. */
    @Test
    void reloadAppliesEditedConfig(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            host.run("join Alex");
            // The plugin writes config.yml under plugins/DeathAnnouncer in the temp dir, and the
            // file is edited on disk before the reload command reads it.
            File file = dir.resolve("plugins/DeathAnnouncer/config.yml").toFile();
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            config.set("language-file", "messages_es.yml");
            config.set("display.chat.enabled", false);
            config.set("display.title.enabled", true);
            config.set("features.interactive-chat.hover.lines", List.of("{killer} / {weapon}"));
            config.save(file);

            assertEquals(List.of("[console] ✅ Plugin reloaded successfully!"), host.run("deathannouncer reload"));
            assertEquals("messages_es.yml", DeathAnnouncer.language);
            // Exactly one condition rule after the reload shows that the rules are replaced and
            // not appended to the ones loaded at start-up.
            assertEquals(1, Config.discordConditionRules.size());
            List<String> out = host.run("hit Alex 30 DROWNING");
            // Chat is off and the title is on, so the first line is a title with an empty first
            // part and the Spanish death text. The hover holds the single edited line, filled with
            // the Spanish text for no killer and an empty hand.
            assertEquals("[Alex] title:  / Alex se ahogó <hover: Desconocido / Manos vacias>", out.get(0));
            assertTrue(out.stream().noneMatch(l -> l.startsWith("[Alex] chat: Alex")), out.toString());
        } finally {
            host.stop();
        }
    }

    /** Update check: the start-up check fails offline; check-update and the join notice, before and after an update is found. */
    @Test
    void checkUpdateAndJoinNotice(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            // The host has no network, so the start-up check logs a warning and upToDate stays
            // true.
            assertTrue(host.output().contains("[console] [WARNING] [DeathAnnouncer] Could not check for updates: api.spigotmc.org"));
            assertTrue(DeathAnnouncer.upToDate);
            host.run("op Alex");
            // While upToDate is true, an op joining gets only the normal join message.
            assertEquals(List.of("[Alex] chat: Alex joined the game", "[console] Alex joined the game"), host.run("join Alex"));
            assertEquals(List.of("[Alex] chat: ✅ You are already using the latest version of DeathAnnouncer!"),
                    host.run("Alex: /deathannouncer check-update"));

            // As the start-up callback does when a different version is reported.
            DeathAnnouncer.UPDATE_VERSION = "2.1.0";
            DeathAnnouncer.upToDate = false;
            // The expected notice is seven lines: blank lines around a header, the two versions
            // and a download button with a hover and an open-URL click.
            List<String> notice = List.of("", "DeathAnnouncer » Update Available!", "A new version is now available.",
                    "New version: 2.1.0", "Your version: 2.0.0",
                    "[Download Update] <hover: Click to download the latest version> <click: OPEN_URL https://modrinth.com/plugin/deathannouncer/>", "");
            assertEquals(notice.stream().map(l -> "[Alex] chat: " + l).toList(), host.run("Alex: /da check-update"));
            host.run("op Bob");
            // An op who joins gets the notice as his first seven output lines.
            assertEquals(notice.stream().map(l -> "[Bob] chat: " + l).toList(), host.run("join Bob").subList(0, 7));
            // Carl was never opped, so he gets no notice.
            assertTrue(host.run("join Carl").stream().noneMatch(l -> l.contains("Update Available")));
            Config.checkUpdate = false;
            // Bob quits first so that he can join again with checkUpdate off.
            host.run("quit Bob");
            assertTrue(host.run("join Bob").stream().noneMatch(l -> l.contains("Update Available")));
        } finally {
            host.stop();
        }
    }

    /** Tab completion and permissions: offers only what the sender may run; a non-op is refused reload, check-update, logs. */
    @Test
    void tabCompletionAndPermissions(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            host.run("join Alex");
            host.run("join Steve");
            host.run("op Alex");
            // An op is offered all four subcommands in alphabetical order; a non-op is offered
            // only toggle.
            assertEquals(List.of("[tab] check-update, logs, reload, toggle"), host.run("tab Alex /deathannouncer "));
            assertEquals(List.of("[tab] toggle"), host.run("tab Steve /deathannouncer "));
            // Prefix matching ignores case, and the /deathmsg alias completes like the main label.
            assertEquals(List.of("[tab] reload"), host.run("tab Alex /deathmsg RE"));
            // The logs argument offers the online player names plus "all".
            assertEquals(List.of("[tab] Alex, Steve, all"), host.run("tab Alex /da logs "));
            // The namespaced label works, and "s" matches Steve regardless of case.
            assertEquals(List.of("[tab] Steve"), host.run("tab Alex /deathannouncer:da logs s"));
            // A non-op gets an empty completion for logs, and nothing is offered after a
            // subcommand that takes no argument.
            assertEquals(List.of("[tab] "), host.run("tab Steve /deathannouncer logs "));
            assertEquals(List.of("[tab] "), host.run("tab Alex /deathannouncer reload x"));

            for (String sub : List.of("reload", "check-update", "logs")) {
                assertEquals(List.of("[Steve] chat: " + NO_PERM), host.run("Steve: /deathannouncer " + sub));
            }
            // A missing subcommand and an unknown one get the same reply.
            assertEquals(List.of("[Steve] chat: ❌ Please execute a valid subcommand."), host.run("Steve: /deathannouncer"));
            assertEquals(List.of("[Steve] chat: ❌ Please execute a valid subcommand."), host.run("Steve: /deathannouncer nope"));
            // The console is refused before any name lookup happens.
            assertEquals(List.of("[console] ❌ Only players can open the logs menu."), host.run("deathannouncer logs"));
            assertEquals(List.of("[Alex] chat: ❌ Player not found."), host.run("Alex: /deathannouncer logs Nobody"));
            // part of a name opens the found player's log under his full name, which the clicks find him by
            assertEquals("[Alex] inventory opened: ☠ Death Logs (Steve | 1)", host.run("Alex: /deathannouncer logs st").get(0));
        } finally {
            host.stop();
        }
    }
}
