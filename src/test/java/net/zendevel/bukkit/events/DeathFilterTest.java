/*
 * Starts hosts with world, cause and entity filters, vanish and chat display settings, and checks
 * that a filtered death yields no chat line at all. The local start helper joins Watcher and Steve
 * once the host is up, so each test can kill Steve at once and read the line Watcher receives
 * first.
 */
package net.zendevel.bukkit.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import standin.paper.PaperHost;

/** Death filter: a filtered death gets no announcement at all, not even the server's own message or the recap. */
class DeathFilterTest {

    /**
     * Collects the chat lines of every player from one command, so an empty list means nobody was
     * told.
     */
    private static List<String> chat(PaperHost host, String line) {
        return host.run(line).stream().filter(l -> l.contains(" chat: ")).toList();
    }

    private static PaperHost start(Path dir, Object... settings) throws Exception {
        Object[] all = new Object[settings.length + 2];
        all[0] = "features.interactive-chat.hover.enabled";
        all[1] = false;
        System.arraycopy(settings, 0, all, 2, settings.length);
        PaperHost host = TestServer.start(dir, all);
        host.run("join Watcher");
        host.run("join Steve");
        return host;
    }

    @Test
    void worldCauseAndEntityFiltersLeaveOnlyMatchingDeaths(@TempDir Path dir) throws Exception {
        // With all three filters on, a death is announced only in world, only by PROJECTILE or
        // ENTITY_ATTACK, and only when credited to a skeleton or a player.
        PaperHost host = start(dir, "filters.worlds.enabled", true, "filters.worlds.list", List.of("world"),
                "filters.causes.enabled", true, "filters.causes.list", List.of("PROJECTILE", "ENTITY_ATTACK"),
                "filters.entities.enabled", true, "filters.entities.list", List.of("SKELETON", "PLAYER"));
        try {
            // A skeleton's arrow counts as the skeleton.
            assertEquals("[Watcher] chat: Steve was shot by Skeleton", chat(host, "hit Steve 25 PROJECTILE by SKELETON arrow").get(0));
            host.run("tp Steve world_nether 0 64 0");
            // Each death here breaks one filter: the nether world, then the VOID cause, then the
            // zombie attacker.
            assertEquals(List.of(), chat(host, "hit Steve 25 PROJECTILE by SKELETON arrow"));
            assertEquals(List.of(), chat(host, "hit Steve 25 VOID"));
            assertEquals(List.of(), chat(host, "hit Steve 25 ENTITY_ATTACK by ZOMBIE"));
        } finally {
            host.stop();
        }
    }

    @Test
    void entityFilterCreditsTheShooterElseTheProjectileElseTheVictim(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir, "filters.entities.enabled", true, "filters.entities.list", List.of("ARROW", "PLAYER"));
        try {
            // The arrow's shooter, a skeleton, is not listed, so the death is hidden even though
            // ARROW is listed.
            assertEquals(List.of(), chat(host, "hit Steve 25 PROJECTILE by SKELETON arrow"));
            // An arrow with no shooter is credited to itself.
            assertEquals("[Watcher] chat: Steve was shot by Arrow", chat(host, "hit Steve 25 PROJECTILE arrow").get(0));
            // With no attacker at all, the victim, a player, is the one matched.
            assertEquals("[Watcher] chat: Steve fell out of the world", chat(host, "hit Steve 25 VOID").get(0));
        } finally {
            host.stop();
        }
    }

    @Test
    void vanishedVictimsAndAllOutputsOffAreNotAnnounced(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir.resolve("vanish"));
        try {
            // vanish toggles, so the second call makes Steve visible again.
            host.run("vanish Steve");
            assertEquals(List.of(), chat(host, "hit Steve 25 VOID"));
            host.run("vanish Steve");
            assertEquals("[Watcher] chat: Steve fell out of the world", chat(host, "hit Steve 25 VOID").get(0));
        } finally {
            host.stop();
        }
        // With chat display off, no line carrying the death text appears for any player or for the
        // console.
        host = start(dir.resolve("silent"), "display.chat.enabled", false);
        try {
            assertEquals(List.of(), host.run("hit Steve 25 VOID").stream().filter(l -> l.contains("fell out of the world")).toList());
        } finally {
            host.stop();
        }
    }
}
