/*
 * Plays out kills, a totem pop and a kill across worlds, then checks through the papi command how
 * each deathannouncer placeholder resolves for three players.
 */
package net.zendevel.bukkit.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.zendevel.TestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.PaperHost;

class PAPIHookTest {
    /**
     * The order is kills, deaths, KDR, streak, recent kills and recent deaths, then the killer,
     * cause, weapon, world, coordinates and distance of the player's last death.
     */
    private static final String ALL = "%deathannouncer_kills% %deathannouncer_deaths% %deathannouncer_kdr% %deathannouncer_streak% "
            + "%deathannouncer_recent_kills% %deathannouncer_recent_deaths% %deathannouncer_last_killer% %deathannouncer_last_cause% "
            + "%deathannouncer_last_weapon% %deathannouncer_last_world% %deathannouncer_last_coords% %deathannouncer_last_distance%";

    /** PlaceholderAPI placeholders: lifetime stats and KDR (zero deaths), streak, totems, log-based values (newest death), server count, unknown. */
    @Test
    void placeholders(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            host.run("join Alex");
            host.run("join Steve");
            host.run("join Carl");
            host.run("hit Steve 30 ENTITY_ATTACK by Alex");
            // With zero deaths the KDR equals the kills, and the last-death values show their
            // empty forms.
            assertEquals("[papi] 1 0 1.00 1 1 0 None None None None N/A 0", papi(host, "Alex " + ALL));
            host.run("tp Steve world 30.5 64 0.5");
            // Steve shoots from x 30.5, 30 blocks from Alex, who holds nothing.
            host.run("hit Alex 30 PROJECTILE by Steve arrow");
            host.run("give Alex DIAMOND_SWORD hand Excalibur");
            host.run("give Steve TOTEM_OF_UNDYING offhand");
            // The offhand totem saves Steve from this fall: one totem pop and no death.
            host.run("hit Steve 30 FALL");
            assertEquals("[papi] 1 1", papi(host, "Steve %deathannouncer_totems% %deathannouncer_totem_pops%"));
            host.run("tp Steve world_nether 7 40 -3");
            host.run("hit Steve 5 ENTITY_ATTACK by Alex");

            // Alex killed Steve twice and died once, and his streak is 1 since that death. His
            // last death was the empty-handed shot from 30 blocks at 0, 64, 0.
            assertEquals("[papi] 2 1 2.00 1 2 1 Steve PROJECTILE Empty hands world X: 0, Y: 64, Z: 0 30.0", papi(host, "Alex " + ALL));
            // Steve died twice. His last death, by Alex with Excalibur from another world, reports
            // distance 0.
            assertEquals("[papi] 1 2 0.50 0 1 2 Alex ENTITY_ATTACK Excalibur world_nether X: 7, Y: 40, Z: -3 0",
                    papi(host, "Steve " + ALL));
            assertEquals("[papi] 0 0 0.00 0 0 0 None None None None N/A 0", papi(host, "Carl " + ALL));
            // The server shows three deaths and three log entries. Carl never died, so he has no
            // date, and the unknown placeholder is left as written.
            assertEquals("[papi] 0 3 3 N/A %deathannouncer_nope%",
                    papi(host, "Carl %deathannouncer_totems% %deathannouncer_server_deaths% %deathannouncer_total_logs% "
                            + "%deathannouncer_last_date% %deathannouncer_nope%"));
            String date = papi(host, "Steve %deathannouncer_last_date%");
            assertTrue(date.matches("\\[papi] \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"), date);
        } finally {
            host.stop();
        }
    }

    private static String papi(PaperHost host, String args) {
        // Returns the first [papi] line and fails when none is printed.
        return host.run("papi " + args).stream().filter(l -> l.startsWith("[papi] ")).findFirst().orElseThrow();
    }
}
