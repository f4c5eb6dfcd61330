/*
 * Checks three side effects of a death on a running host: the configured death sound, console
 * announcements of killstreak milestones and shutdowns, and the damage recap sent to the victim.
 * Each test builds its host with TestServer.start, sends commands, and filters the returned output
 * lines by their prefix.
 */
package net.zendevel.bukkit.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import standin.paper.PaperHost;

/** Death sound, killstreak announcements and the damage recap. */
class DeathFeaturesTest {

    @Test
    void deathSoundGoesToEveryoneOrReplacesTheDeathsOwnSound(@TempDir Path dir) throws Exception {
        // With broadcast-to-all true the sound goes to every online player; with false it becomes
        // the death's own sound. Far is moved to the nether so that the two cases differ.
        for (boolean toAll : new boolean[] {true, false}) {
            PaperHost host = TestServer.start(dir.resolve("all-" + toAll), "features.sound.enabled", true,
                    "features.sound.type", "ENTITY_WITHER_DEATH", "features.sound.broadcast-to-all", toAll);
            try {
                host.run("join Near");
                host.run("join Far");
                host.run("tp Far world_nether 0 64 0");
                List<String> sounds = host.run("hit Near 25 VOID").stream().filter(l -> l.contains(" sound: ")).toList();
                // As the death's own sound the server plays it only in the victim's world.
                assertEquals(toAll ? List.of("[Near] sound: ENTITY_WITHER_DEATH", "[Far] sound: ENTITY_WITHER_DEATH")
                        : List.of("[Near] sound: ENTITY_WITHER_DEATH"), sounds);
            } finally {
                host.stop();
            }
        }
    }

    @Test
    void killstreakMilestonesAndShutdowns(@TempDir Path dir) throws Exception {
        // Milestones are 2 and 4, and the shutdown minimum is 2. Ace's kills 1 to 3 announce only
        // at 2, and Foe ending Ace's streak of 3 is a shutdown. Foe then dies to VOID on a streak
        // of 1, which is below the minimum. Ace climbs to 2 again and loses it to VOID, which
        // counts as a shutdown by the environment.
        PaperHost host = TestServer.start(dir, "features.killstreak.milestones", List.of(2, 4), "features.killstreak.shutdown-min-streak", 2);
        try {
            host.run("join Ace");
            host.run("join Foe");
            String[] steps = {"hit Foe 25 PROJECTILE by Ace", "hit Foe 25 PROJECTILE by Ace", "hit Foe 25 PROJECTILE by Ace",
                "hit Ace 25 PROJECTILE by Foe", "hit Foe 25 VOID", "hit Foe 25 PROJECTILE by Ace", "hit Foe 25 PROJECTILE by Ace",
                "hit Ace 25 VOID"};
            String[] expected = {null, "KILLSTREAK | Ace is unstoppable with a streak of 2 kills!", null,
                "SHUTDOWN | Foe ended Ace's streak of 3 kills!", null, null, "KILLSTREAK | Ace is unstoppable with a streak of 2 kills!",
                "SHUTDOWN | Ace died to the environment and lost a streak of 2 kills!"};
            for (int i = 0; i < steps.length; i++) {
                List<String> announced = host.run(steps[i]).stream()
                        .filter(l -> l.startsWith("[console] KILLSTREAK") || l.startsWith("[console] SHUTDOWN")).toList();
                // Each step must announce exactly its expected line or nothing at all; the step
                // text and index name the failing step.
                assertEquals(expected[i] == null ? List.of() : List.of("[console] " + expected[i]), announced, steps[i] + " #" + i);
            }
        } finally {
            host.stop();
        }
    }

    @Test
    void damageRecapListsEachSourceToTheVictimOnly(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            host.run("join Victim");
            host.run("join Dark_Knight");
            // The 7-block fall is recorded as 4.0 HP. Total damage is 4 + 6 + 5 + 15 = 30, so
            // after rounding the shares are 13%, 20%, 17% and 50%.
            host.run("fall Victim 7");
            // The zombie carries a custom name, which the recap shows instead of its type.
            host.run("hit Victim 6 ENTITY_ATTACK by ZOMBIE:Rotter_Bob");
            host.run("hit Victim 5 PROJECTILE by CAVE_SPIDER arrow");
            List<String> out = host.run("hit Victim 15 ENTITY_ATTACK by Dark_Knight");
            // Lines naming Dark_Knight are left out so the death message is not counted; the
            // killer's own recap line is checked against the full output below.
            List<String> recap = out.stream().filter(l -> l.startsWith("[Victim] chat: ") && !l.contains("Dark_Knight")).toList();
            assertEquals("[Victim] chat: Combat Recap (Last 15s):", recap.get(1), out.toString());
            assertTrue(recap.containsAll(List.of("[Victim] chat: - Fall: 4.0 HP (13%)", "[Victim] chat: - Rotter_Bob: 6.0 HP (20%)",
                    "[Victim] chat: - Cave spider: 5.0 HP (17%)")), out.toString());
            // A player's name is shown as written, not reformatted like an entity type.
            assertTrue(out.contains("[Victim] chat: - Dark_Knight: 15.0 HP (50%)"), out.toString());
            // The killer sees no recap line.
            assertTrue(out.stream().noneMatch(l -> l.startsWith("[Dark_Knight] chat: ") && l.contains("Recap")), out.toString());
        } finally {
            host.stop();
        }
    }
}
