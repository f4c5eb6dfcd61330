/*
 * Tests of the death-log browser opened by /deathannouncer logs. Deaths are either made live
 * through scripted hits or preloaded by building deathlogs.yml with entry() and saving it through
 * start() before the host boots. The view puts victim heads in slots 0 to 44 and controls in the
 * bottom row: previous page at 45, cause filter at 48, close at 49, date filter at 50 and next
 * page at 53. heads() reads the victim names out of the rendered output, so most assertions
 * compare the shown names in slot order, newest death first.
 */
package net.zendevel.bukkit.deathlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import net.zendevel.api.DeathLogAPI;
import standin.paper.PaperHost;

// Death log browser: /deathannouncer logs, its pages, filters, teleport and inventory clicks; the Date line's format and zone.
class DeathLogGuiTest {
    /**
     * NOW is read once when the class loads, and entry timestamps are set back from it. An entry's
     * age therefore decides which date filter admits it.
     */
    private static final long NOW = System.currentTimeMillis(), HOUR = 3_600_000L, DAY = 24 * HOUR;

    @Test
    void logsCommandOpensBrowserThatTeleportsAndOpensInventory(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            for (String line : List.of("join Alex", "join Steve", "op Alex", "give Alex DIAMOND_SWORD hand Excalibur",
                    "tp Steve world 10 70 -20", "hit Steve 25 ENTITY_ATTACK by Alex")) host.run(line);
            // The stored timestamp is read back through the API so that the expected Date text can
            // be built with the default pattern in the system zone.
            long ts = DeathLogAPI.getProvider().getRecentDeaths(1).get(0).getTimestamp();
            String date = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(ts));
            List<String> out = host.run("Alex: /deathannouncer logs");
            // containsAll checks the view's slots without fixing their order. With no name given,
            // the title shows the opener's own name.
            assertTrue(out.containsAll(List.of("[Alex] inventory opened: ☠ Death Logs (Alex | 1)",
                    "[Alex]   slot 0: PLAYER_HEAD \"☠ Steve\" [Killer: Alex | Cause: ENTITY_ATTACK | Weapon: Excalibur | Source: DEATH_ANNOUNCER |  | Date: " + date + "]",
                    "[Alex]   slot 48: COMPASS \"🔍 Filter by Cause\"", "[Alex]   slot 49: BARRIER \"Close\"",
                    "[Alex]   slot 50: CLOCK \"📅 Filter by Date\"")), out.toString());
            out = host.run("Alex: /deathannouncer logs all");
            assertTrue(out.contains("[Alex] inventory opened: ☠ Death Logs (all | 1)"), out.toString());
            assertEquals(List.of("Steve"), heads(out));
            // A right click closes the view and teleports to the block centre: x 10 becomes 10.5,
            // y 70 becomes 70.1 and z -20 becomes -19.5. The chat line shows the stored block
            // coordinates.
            out = host.run("click Alex 0 right");
            assertTrue(out.containsAll(List.of("[Alex] inventory closed", "[Alex] teleport: world 10.5 70.1 -19.5",
                    "[Alex] chat: ✔ Teleported to death location of Steve [world, 10, 70, -20].")), out.toString());
            host.run("Alex: /deathannouncer logs Steve");
            // A left click on a head opens that death's saved inventory view.
            assertTrue(host.run("click Alex 0").contains("[Alex] inventory opened: Inventory: Steve"));
            host.run("Alex: /deathannouncer logs Steve");
            assertEquals(List.of("[Alex] inventory closed"), host.run("click Alex 49"));
        } finally {
            host.stop();
        }
    }

    @Test
    void pagesHold45AndClickMapsToEntryOnItsPage(@TempDir Path dir) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        // Forty-seven entries one minute apart. V0 is the oldest, at 47 minutes, and V46 the
        // newest, at 1 minute. Each has x = 100 + i, and each timestamp key is distinct.
        for (int i = 0; i < 47; i++) entry(yml, NOW - (47 - i) * 60_000L, "V" + i, "FALL", "world", 100 + i);
        PaperHost host = start(dir, yml);
        try {
            host.run("join Bea");
            host.run("op Bea");
            List<String> out = host.run("Bea: /deathannouncer logs all");
            List<String> heads = heads(out);
            assertEquals(45, heads.size());
            // Newest first, so page 1 runs from V46 down to V2 and page 2 holds V1 and V0.
            assertEquals(List.of("V46", "V2"), List.of(heads.get(0), heads.get(44)));
            // The first page shows a next arrow but no previous arrow.
            assertTrue(out.contains("[Bea]   slot 53: ARROW \"Next Page ➡\"") && !has(out, "slot 45:"), out.toString());
            out = host.run("click Bea 53");
            assertTrue(out.contains("[Bea] inventory opened: ☠ Death Logs (all | 2)"), out.toString());
            assertEquals(List.of("V1", "V0"), heads(out));
            assertTrue(out.contains("[Bea]   slot 45: ARROW \"⬅ Previous Page\"") && !has(out, "slot 53:"), out.toString());
            out = host.run("click Bea 45");
            assertTrue(out.contains("[Bea] inventory opened: ☠ Death Logs (all | 1)"), out.toString());
            host.run("click Bea 53");
            // Slot 1 on page 2 is list index 45 + 1 = 46, which is V0 with x 100. So the teleport
            // to 100.5 shows that clicks are offset by the page.
            assertTrue(host.run("click Bea 1 right").contains("[Bea] teleport: world 100.5 64.1 0.5"));
            // a filter change starts again at page 1
            host.run("Bea: /deathannouncer logs all");
            host.run("click Bea 53");
            // Changing the cause filter from page 2 reopens page 1 with the first DamageCause
            // constant selected.
            out = host.run("click Bea 48");
            assertTrue(out.containsAll(List.of("[Bea] inventory opened: ☠ Death Logs (all | 1)",
                    "[Bea]   slot 48: COMPASS \"🔍 Filter: " + DamageCause.values()[0] + "\"")), out.toString());
        } finally {
            host.stop();
        }
    }

    @Test
    void causeAndDateFiltersCycleBackToNone(@TempDir Path dir) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        // Entries are 1 hour, 3 days, 10 days and 40 days old. Retention is raised to 60 days so
        // that D, at 40 days, stays in the log.
        entry(yml, NOW - HOUR, "A", "FALL", "world", 1);
        entry(yml, NOW - 3 * DAY, "B", "LAVA", "world", 2);
        entry(yml, NOW - 10 * DAY, "C", "FALL", "world", 3);
        entry(yml, NOW - 40 * DAY, "D", "ENTITY_ATTACK", "world", 4);
        PaperHost host = start(dir, yml, "death-log.retention-days", 60);
        try {
            host.run("join Cid");
            host.run("op Cid");
            assertEquals(List.of("A", "B", "C", "D"), heads(host.run("Cid: /deathannouncer logs all")));
            DamageCause[] causes = DamageCause.values();
            // There are causes.length + 1 clicks. Each click moves to the next DamageCause in
            // declaration order, and the click after the last one returns to no filter. Causes
            // with no entries show an empty view.
            for (int i = 0; i <= causes.length; i++) {
                List<String> out = host.run("click Cid 48");
                String name = i < causes.length ? "🔍 Filter: " + causes[i] : "🔍 Filter by Cause";
                assertTrue(out.contains("[Cid]   slot 48: COMPASS \"" + name + "\""), out.toString());
                List<String> expected = i == causes.length ? List.of("A", "B", "C", "D")
                        : causes[i] == DamageCause.FALL ? List.of("A", "C")
                        : causes[i] == DamageCause.ENTITY_ATTACK ? List.of("D")
                        : causes[i] == DamageCause.LAVA ? List.of("B") : List.of();
                assertEquals(expected, heads(out), causes.length + " " + i);
            }
            // The cause filter is back to none here, so only the date filter narrows the list: 24
            // hours admits A alone.
            List<String> out = host.run("click Cid 50");
            assertTrue(out.contains("[Cid]   slot 50: CLOCK \"📅 Last 24h\""), out.toString());
            assertEquals(List.of("A"), heads(out));
            // A second click moves to the 7-day filter before the view is closed.
            host.run("click Cid 50");
            // the filter outlives the closed view
            host.run("close Cid");
            out = host.run("Cid: /deathannouncer logs all");
            assertTrue(out.contains("[Cid]   slot 50: CLOCK \"📅 Last 7 days\""), out.toString());
            // The 7-day filter is still active after reopening, so it admits A and B; the 30-day
            // filter then adds C.
            assertEquals(List.of("A", "B"), heads(out));
            out = host.run("click Cid 50");
            assertTrue(out.contains("[Cid]   slot 50: CLOCK \"📅 Last 30 days\""), out.toString());
            assertEquals(List.of("A", "B", "C"), heads(out));
            out = host.run("click Cid 50");
            assertTrue(out.contains("[Cid]   slot 50: CLOCK \"📅 Filter by Date\""), out.toString());
            assertEquals(List.of("A", "B", "C", "D"), heads(out));
        } finally {
            host.stop();
        }
    }

    @Test
    void entryClicksRefuseWithoutPermissionWorldOrInventory(@TempDir Path dir) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        // This entry names an unloaded world and has no inventory key.
        entry(yml, NOW - HOUR, "Lost", "VOID", "nowhere", 5);
        PaperHost host = start(dir, yml);
        try {
            host.run("join Dan");
            host.run("op Dan");
            host.run("Dan: /deathannouncer logs all");
            assertEquals(List.of("[Dan] chat: Cannot teleport: World 'nowhere' is not loaded or does not exist."),
                    host.run("click Dan 0 right"));
            assertEquals(List.of("[Dan] chat: This death has no recorded inventory data."), host.run("click Dan 0"));
            // Removing op directly makes the right click fail the permission check instead of the
            // world check.
            Bukkit.getPlayerExact("Dan").setOp(false);
            assertEquals(List.of("[Dan] chat: You do not have permission to teleport to death locations."),
                    host.run("click Dan 0 right"));
        } finally {
            host.stop();
        }
    }

    @Test
    void dateLineFollowsConfiguredFormatAndZone(@TempDir Path dir) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        entry(yml, NOW - HOUR, "Steve", "FALL", "world", 1);
        // Settings are passed as key and value pairs. The VV pattern letter prints the zone ID, so
        // the expected text is the formatted time followed by " Asia/Kathmandu".
        PaperHost host = start(dir, yml, "death-log.gui.date-format", "yyyy-MM-dd HH:mm VV",
                "death-log.gui.timezone", "Asia/Kathmandu");
        try {
            host.run("join Eve");
            host.run("op Eve");
            String date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Kathmandu"))
                    .format(Instant.ofEpochMilli(NOW - HOUR));
            List<String> out = host.run("Eve: /deathannouncer logs all");
            assertTrue(has(out, "| Date: " + date + " Asia/Kathmandu]"), out.toString());
        } finally {
            host.stop();
        }
    }

    /**
     * Writes the log file to where the plugin reads it, then starts the host with the given key
     * and value settings.
     */
    private static PaperHost start(Path dir, YamlConfiguration logs, Object... settings) throws Exception {
        logs.save(new File(dir.toFile(), "plugins/DeathAnnouncer/deathlogs.yml"));
        return TestServer.start(dir, settings);
    }

    /**
     * Builds one entry under logs.<ts>. An equal ts would overwrite the earlier one. The killer is
     * "None", y is fixed at 64 and z at 0, and no weapon or inventory is stored.
     */
    private static void entry(YamlConfiguration yml, long ts, String victim, String cause, String world, int x) {
        String k = "logs." + ts + ".";
        yml.set(k + "victim.name", victim);
        yml.set(k + "killer.name", "None");
        yml.set(k + "cause", cause);
        yml.set(k + "world", world);
        yml.set(k + "coords.x", x);
        yml.set(k + "coords.y", 64);
        yml.set(k + "coords.z", 0);
    }

    /**
     * Substring match against every line, used to check that a slot is absent or that part of a
     * line is present.
     */
    private static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    // Victim names of the heads shown in the opened view, in slot order.
    private static List<String> heads(List<String> out) {
        // Each head line's name is the text between "☠ " and the next double quote.
        return out.stream().filter(l -> l.contains(": PLAYER_HEAD \"☠ "))
                .map(l -> l.substring(l.indexOf("☠ ") + 2, l.indexOf('"', l.indexOf("☠ ")))).toList();
    }
}
