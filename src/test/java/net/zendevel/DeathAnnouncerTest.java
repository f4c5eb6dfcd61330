package net.zendevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.zendevel.api.DeathLogAPI;
import net.zendevel.api.model.DeathLogEntry;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.PaperHost;

class DeathAnnouncerTest {

    /** Start: files, banner, config and messages, storage, listeners, command, API, channel, PAPI, bStats, update check; stop. */
    @Test
    void startLoadsEverythingAndStopClosesLogViews(@TempDir Path dir) throws Exception {
        // The action bar is turned on so the death at 47 also shows as an actionbar line.
        PaperHost host = TestServer.start(dir, "display.action-bar.enabled", true);
        try {
            File data = dir.resolve("plugins/DeathAnnouncer").toFile();
            for (String f : List.of("config.yml", "commands.yml", "languages/messages_en.yml", "languages/messages_br.yml",
                    "languages/messages_pt.yml", "languages/messages_it.yml", "languages/messages_es.yml")) {
                assertTrue(new File(data, f).isFile(), f);
            }
            assertTrue(dir.resolve("plugins/bStats/config.yml").toFile().isFile());
            List<String> out = host.output();
            for (String line : List.of("Enabling DeathAnnouncer v2.0.0", "Running on PAPER (MC 1.21)", "Proxy mode: Disabled",
                    "| Database backend initialized: YAML (Ready)", "[4/4] Checking for updates...")) {
                assertTrue(out.contains("[console] [DeathAnnouncer] " + line), line);
            }
            assertTrue(out.contains("[console] [PlaceholderAPI] Successfully registered internal expansion: deathannouncer [2.0.0]"));
            assertTrue(Bukkit.getMessenger().isOutgoingChannelRegistered(DeathAnnouncer.getInstance(), "deathannouncer:proxy"));
            // The update check runs off the main thread, so the test polls for its warning instead
            // of reading the output once.
            awaitLine(host, "[console] [WARNING] [DeathAnnouncer] Could not check for updates: ");

            host.run("join Alex");
            host.run("op Alex");
            // A 30-point hit is past a player's default 20 health, so it kills Alex.
            out = host.run("hit Alex 30 DROWNING");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alex] actionbar: Alex drowned <hover: ")), out.toString());
            assertTrue(out.contains("[console] Alex drowned"), out.toString());
            List<DeathLogEntry> logged = DeathLogAPI.getProvider().getRecentDeaths(5);
            assertEquals(1, logged.size());
            assertEquals("Alex DROWNING", logged.get(0).getVictimName() + " " + logged.get(0).getCause());
            assertTrue(host.run("papi Alex %deathannouncer_deaths%").contains("[papi] 1"));
            // The title shows the viewed name and the page number, here Alex and page 1.
            assertTrue(host.run("Alex: /da logs").contains("[Alex] inventory opened: ☠ Death Logs (Alex | 1)"));

            // Output is taken from this index so that only lines written during stop are checked.
            int from = host.output().size();
            host.stop();
            List<String> stop = host.output().subList(from, host.output().size());
            assertTrue(stop.contains("[Alex] inventory closed"), stop.toString());
            assertTrue(stop.contains("[console] [DeathAnnouncer] DeathAnnouncer has been disabled successfully. Goodbye!"));
            assertFalse(Bukkit.getMessenger().isOutgoingChannelRegistered(DeathAnnouncer.getInstance(), "deathannouncer:proxy"));
        } finally {
            // The success path has already stopped the host, so stop must be harmless when called
            // a second time.
            host.stop();
        }
    }

    /** Offline: the location lookup and every translation download fail, each falling back to en_us; names fall back. */
    @Test
    void offlineLocationAndTranslationsFallBack(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir, "language-file", "messages_br.yml");
        try {
            awaitLine(host, "[console] [WARNING] [DeathAnnouncer] Could not detect server physical location (offline/firewall): ");
            for (String lang : List.of("pt_br", "pt_pt", "es_es", "it_it")) {
                awaitLine(host, "[console] [SEVERE] [DeathAnnouncer] Error loading language " + lang + ": ");
            }
            List<String> out = host.output();
            // This finds the first it_it error. An en_us error later in the list shows that it_it
            // fell back to en_us.
            int it = indexOf(out, "Error loading language it_it");
            // The index must be above 0, not just at or above 0, so the en_us line comes strictly
            // after the it_it line.
            assertTrue(indexOf(out.subList(it, out.size()), "Error loading language en_us") > 0, "it_it falls back to en_us");
            // A failed download does not change the configured language file.
            assertEquals("messages_br.yml", DeathAnnouncer.language);
            host.run("join Steve");
            // The lookup failed, but the configured language still gives the built-in words; the mob name is the
            // formatted enum name.
            String chat = host.run("hit Steve 30 ENTITY_ATTACK by ZOMBIE").stream().filter(l -> l.startsWith("[Steve] chat: ")).findFirst().orElseThrow();
            assertTrue(chat.split(" <hover")[0].contains("Zombie"), chat);
            assertTrue(chat.endsWith("<hover: Steve | Killer: Zombie | Weapon: Mãos vazias | Cause: ENTITY_ATTACK | Location: world (0, 64, 0)>"), chat);
        } finally {
            host.stop();
        }
    }

    /** Metrics: bStats is set up with the language chart, which reads the language file. */
    @Test
    void metricsLanguageChart(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir, "language-file", "messages_it.yml");
        try {
            // These private field names are read by reflection, so renaming metricsManager,
            // metrics, metricsBase or customCharts breaks this test.
            Object metrics = field(field(DeathAnnouncer.getInstance(), "metricsManager"), "metrics");
            Set<?> charts = (Set<?>) field(field(metrics, "metricsBase"), "customCharts");
            assertEquals(1, charts.size());
            Object chart = charts.iterator().next();
            var getRequestJson = chart.getClass().getMethod("getRequestJsonObject", java.util.function.BiConsumer.class, boolean.class);
            // The chart value is the language name from messages_it.yml, not the file name.
            assertEquals("{\"chartId\":\"language\",\"data\":{\"value\":\"Italiano\"}}", getRequestJson.invoke(chart, null, false).toString());
        } finally {
            host.stop();
        }
    }

    /**
     * getDeclaredField finds only fields declared on the object's own runtime class, not inherited
     * ones.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Returns the index of the first line containing part, or -1 if no line does.
     */
    private static int indexOf(List<String> lines, String part) {
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).contains(part)) return i;
        return -1;
    }

    /**
     * Polls every 50 ms up to 300 times, about 15 s, then asserts once more so that a line
     * arriving at the end still passes.
     */
    static void awaitLine(PaperHost host, String start) throws InterruptedException {
        for (int i = 0; i < 300 && host.output().stream().noneMatch(l -> l.startsWith(start)); i++) Thread.sleep(50);
        assertTrue(host.output().stream().anyMatch(l -> l.startsWith(start)), "no line: " + start);
    }
}
