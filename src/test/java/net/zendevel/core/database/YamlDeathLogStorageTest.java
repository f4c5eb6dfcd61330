/*
 * Starts a test server over a temporary folder and checks how the YAML death log reads, trims and
 * writes plugins/DeathAnnouncer/deathlogs.yml. Tests either seed that file before start-up or add
 * deaths while the server runs. They then read the log back in one of two ways: raw, through keys
 * and YamlConfiguration, or through a fresh DeathLogManager over a new YamlDeathLogStorage. Each
 * test stops its host in a finally block, so the host is stopped even when an assertion fails.
 */
package net.zendevel.core.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.DeathAnnouncer;
import net.zendevel.TestServer;
import net.zendevel.api.DeathLogAPI;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.core.database.types.YamlDeathLogStorage;
import standin.paper.PaperHost;

// Death log, YAML side: expiry by retention-days, the max-file-entries floor of 50, a killer-less entry's round trip,
// deaths in the same millisecond.
class YamlDeathLogStorageTest {
    /**
     * Taken once when the class loads, so every timestamp in a test is an offset from the same
     * instant; DAY is 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long NOW = System.currentTimeMillis(), DAY = 86_400_000L;

    /**
     * Joins every field with "|" so one string comparison checks a whole entry; String.valueOf
     * writes a null UUID as "null", and the coordinates become one "x,y,z" part.
     */
    static String describe(DeathLogEntry e) {
        return String.join("|", String.valueOf(e.getVictimUUID()), e.getVictimName(), String.valueOf(e.getKillerUUID()),
                e.getKillerName(), e.getCause(), e.getWeapon(), e.getSource(), String.valueOf(e.getTimestamp()), e.getWorld(),
                e.getX() + "," + e.getY() + "," + e.getZ(), e.getInventoryData());
    }

    private static File logFile(Path dir) {
        return new File(dir.toFile(), "plugins/DeathAnnouncer/deathlogs.yml");
    }

    /**
     * Top-level keys under logs, which are the entries' timestamps as strings; the TreeSet makes
     * the comparison independent of the order in the file.
     */
    private static Set<String> keys(Path dir) {
        return new TreeSet<>(YamlConfiguration.loadConfiguration(logFile(dir)).getConfigurationSection("logs").getKeys(false));
    }

    /**
     * Writes the file before the server starts, so the storage finds it on load. Each stamp
     * becomes an entry with only victim.name set, to "P" plus the stamp, and each extra key such
     * as "junk" becomes an entry whose key is not a number.
     */
    private static void seed(Path dir, List<Long> stamps, String... extraKeys) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        for (long ts : stamps) yml.set("logs." + ts + ".victim.name", "P" + ts);
        for (String key : extraKeys) yml.set("logs." + key + ".victim.name", "Junk");
        yml.save(logFile(dir));
    }

    @Test
    void expiredAndMalformedEntriesAreDroppedOnLoad(@TempDir Path dir) throws Exception {
        // Eight days old lies past the 7-day retention and six days old lies inside it; the old
        // entry and the junk key must both be gone, from the API and from the rewritten file.
        long old = NOW - 8 * DAY, recent = NOW - 6 * DAY;
        seed(dir, List.of(old, recent), "junk");
        PaperHost host = TestServer.start(dir, "death-log.retention-days", 7);
        try {
            assertEquals(List.of("P" + recent), DeathLogAPI.getProvider().getRecentDeaths(10).stream().map(DeathLogEntry::getVictimName).toList());
            assertEquals(Set.of(String.valueOf(recent)), keys(dir));
        } finally {
            host.stop();
        }
    }

    @Test
    void fileIsTrimmedToNoFewerThan50Entries(@TempDir Path dir) throws Exception {
        List<Long> stamps = new ArrayList<>();
        // i runs from 50 down to 1, so stamps go from 50 minutes ago to 1 minute ago and
        // stamps.get(0) is the oldest.
        for (int i = 50; i > 0; i--) stamps.add(NOW - i * 60_000L);
        seed(dir, stamps);
        PaperHost host = TestServer.start(dir, "death-log.max-file-entries", 10);
        try {
            host.run("join Pat");
            host.run("fall Pat 40");
            // A max of 10 is raised to the floor of 50: the 50 seeded entries plus Pat's death
            // make 51, and dropping one brings the file back to 50.
            Set<String> keys = keys(dir);
            assertEquals(50, keys.size());
            // the oldest seeded entry made room for the death
            assertEquals(List.of(false, true), List.of(keys.contains(String.valueOf(stamps.get(0))), keys.contains(String.valueOf(stamps.get(1)))));
        } finally {
            host.stop();
        }
    }

    @Test
    void entryWithoutKillerRoundTrips(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            UUID victim = UUID.randomUUID();
            // Killer UUID and name are null while the victim UUID is random, so in describe the
            // only "|null|null|" run is the killer pair.
            DeathLogEntry entry = new DeathLogEntry(victim, "Quinn", null, null, "DROWNING", "Air", "API", NOW - 1000,
                    "world_nether", 1, -2, 3, "SU5W");
            new YamlDeathLogStorage().save(entry);
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(logFile(dir));
            String k = "logs." + (NOW - 1000) + ".killer.";
            // The file stores the null UUID as the text "null" and the missing name as "None".
            assertEquals(List.of("null", "None"), List.of(yml.getString(k + "uuid"), yml.getString(k + "name")));
            DeathLogManager manager = new DeathLogManager(new YamlDeathLogStorage(), 10);
            // Read back by a fresh manager, the UUID is null again but the name stays "None",
            // hence the single replacement in the expected string.
            assertEquals(List.of(describe(entry).replace("|null|null|", "|null|None|")), manager.getLogs().stream().map(YamlDeathLogStorageTest::describe).toList());
        } finally {
            host.stop();
        }
    }

    @Test
    void deathsInTheSameMillisecondAreAllKept(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            for (String name : List.of("Quinn", "Rory")) {
                // Both entries share the timestamp NOW, the same number under which the earlier
                // test finds an entry in the file.
                DeathAnnouncer.getInstance().getDeathLogManager().addLog(new DeathLogEntry(UUID.randomUUID(), name, null, null,
                        "ENTITY_EXPLOSION", "Air", "TNT", NOW, "world", 0, 64, 0, null));
            }
            DeathLogManager manager = new DeathLogManager(new YamlDeathLogStorage(), 10);
            // The fresh manager lists Rory, added later, before Quinn.
            assertEquals(List.of("Rory", "Quinn"), manager.getLogs().stream().map(DeathLogEntry::getVictimName).toList());
        } finally {
            host.stop();
        }
    }
}
