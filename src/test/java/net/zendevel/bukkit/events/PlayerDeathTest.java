/*
 * Starts hosts with different display, weapon, language and PlaceholderAPI settings and checks the
 * death message each viewer gets. It covers which output channels receive the message, which
 * message list is picked for a cause, killer and weapon, the killing-spree rule, and the
 * placeholders in a custom template. The chat helper pulls one player's chat lines out of a
 * command's output with the prefix removed.
 */
package net.zendevel.bukkit.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import standin.paper.PaperHost;

/** The custom death message, its variant choice, conditional messages and placeholders. */
class PlayerDeathTest {

    private static List<String> chat(List<String> out, String who) {
        String prefix = "[" + who + "] chat: ";
        return out.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    @Test
    void customMessageReachesEveryChannelAndTheConsoleButNotToggledPlayers(@TempDir Path dir) throws Exception {
        // Action bar, title and boss bar are switched on alongside chat, the boss bar with a
        // duration of 1. A click action is added that suggests a /msg to the victim.
        PaperHost host = TestServer.start(dir, "display.action-bar.enabled", true, "display.title.enabled", true,
                "display.boss-bar.enabled", true, "display.boss-bar.duration", 1,
                "features.interactive-chat.click.enabled", true, "features.interactive-chat.click.value", "/msg {player} ");
        try {
            host.run("join Alex");
            host.run("join Steve");
            host.run("join Muted");
            // The toggle is per player: Muted is told death messages are off and must see nothing
            // from the kill below.
            assertEquals(List.of("🔕 Death messages have been DISABLED."), chat(host.run("Muted: /deathannouncer toggle"), "Muted"));
            host.run("give Alex DIAMOND_SWORD hand Excalibur");
            List<String> out = host.run("hit Steve 25 PROJECTILE by Alex arrow");
            // The chat form carries the info hover with killer, weapon, cause and location, then
            // the click action with {player} filled in, then an item hover showing the custom
            // name.
            String text = "Steve was shot by Alex using Excalibur"
                    + " <hover: Steve | Killer: Alex | Weapon: Excalibur | Cause: PROJECTILE | Location: world (0, 64, 0)>"
                    + " <click: SUGGEST_COMMAND /msg Steve > <hover: item minecraft:diamond_sword \"Excalibur\">";
            for (String who : List.of("Alex", "Steve")) {
                // The expected title output is empty before the slash and holds the message after
                // it.
                assertTrue(out.containsAll(List.of("[" + who + "] chat: " + text, "[" + who + "] actionbar: " + text,
                        "[" + who + "] title:  / " + text, "[" + who + "] bossbar shown: " + text)), out.toString());
            }
            assertTrue(out.contains("[console] Steve was shot by Alex using Excalibur"), out.toString());
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[Muted]")), out.toString());
            // After the wait, the boss bar with duration 1 is hidden again for Alex.
            assertTrue(host.run("wait 25").contains("[Alex] bossbar hidden: " + text));
            // The console gets the message's own text: the item's name, not its translation key.
            host.run("give Alex BOW hand");
            assertTrue(host.run("hit Steve 25 PROJECTILE by Alex arrow").contains("[console] Steve was shot by Alex using Bow"));
        } finally {
            host.stop();
        }
    }

    @Test
    void variantFollowsCauseKillerAndWeaponDetection(@TempDir Path dir) throws Exception {
        // With weapon detection and hover both off, each expected line is the bare message text.
        PaperHost host = TestServer.start(dir, "features.weapon-detection", false, "features.interactive-chat.hover.enabled", false);
        try {
            host.run("join Vic");
            host.run("join Kai");
            host.run("give Kai DIAMOND_SWORD hand");
            // weapon-detection off: the killer's item does not pick the 'weapon' list.
            assertEquals("Vic was shot by Kai", chat(host.run("hit Vic 25 PROJECTILE by Kai"), "Kai").get(0));
            // A cause without a 'killer' list falls back to its 'default' one.
            assertEquals("Vic starved to death", chat(host.run("hit Vic 25 STARVATION by Kai"), "Kai").get(0));
            // Causes without an entry use DEFAULT; grouped causes share one entry.
            assertEquals("Vic died", chat(host.run("hit Vic 25 DRAGON_BREATH"), "Kai").get(0));
            // With a killer present, the DEFAULT entry's killer list is used.
            assertEquals("Vic was killed by Zombie", chat(host.run("hit Vic 25 DRAGON_BREATH by ZOMBIE"), "Kai").get(0));
            assertEquals("Vic took their own life", chat(host.run("hit Vic 25 KILL"), "Kai").get(0));
            assertEquals("Vic blew up", chat(host.run("hit Vic 25 BLOCK_EXPLOSION"), "Kai").get(0));
        } finally {
            host.stop();
        }
    }

    @Test
    void killingSpreeConditionNeedsPlaceholderApi(@TempDir Path dir) throws Exception {
        for (boolean papi : new boolean[] {true, false}) {
            String ace = papi ? "Ace" : "Ace2", foe = papi ? "Foe" : "Foe2";
            // Each run uses its own directory and player names. The papi flag passed to start
            // decides whether the run has PlaceholderAPI.
            PaperHost host = TestServer.start(dir.resolve(ace), papi, new Object[] {"features.interactive-chat.hover.enabled", false});
            try {
                host.run("join " + ace);
                host.run("join " + foe);
                for (int kill = 1; kill <= 3; kill++) {
                    // Each kill of the same foe raises the killer's streak by one.
                    String message = chat(host.run("hit " + foe + " 25 ENTITY_ATTACK by " + ace), ace).get(0);
                    // The rule reads the killer's streak before this kill counts: the third kill in a row.
                    if (papi && kill == 3) assertEquals(ace + " is on a killing spree and took down " + foe, message);
                    else assertFalse(message.contains("killing spree"), message);
                }
            } finally {
                host.stop();
            }
        }
    }

    @Test
    void placeholdersResolveForVictimAndKiller(@TempDir Path dir) throws Exception {
        Path lang = dir.resolve("plugins/DeathAnnouncer/languages/messages_en.yml");
        Files.createDirectories(lang.getParent());
        // The template mixes the plugin's own {…} placeholders with PlaceholderAPI ones; the
        // killer_ prefix resolves a placeholder for the killer instead of the victim.
        Files.writeString(lang, "death-messages:\n  DEFAULT:\n    default: ['{player} died']\n"
                + "    killer: ['{player} ({cause} in {world} at {x} {y} {z}) by {killer}: %deathannouncer_deaths%/%killer_deathannouncer_deaths%']\n");
        PaperHost host = TestServer.start(dir, "features.interactive-chat.hover.enabled", false);
        try {
            host.run("join Pat");
            host.run("join Kim");
            host.run("tp Pat world_nether 10 70 -5");
            // This first death gives Pat one recorded death; Kim has none.
            host.run("hit Pat 25 VOID by Kim");
            host.run("tp Pat world_nether 10 70 -5");
            // The count does not yet include this death, hence 1/0. The teleport just before makes
            // the location read world_nether at 10 70 -5.
            assertEquals("Pat (VOID in world_nether at 10 70 -5) by Kim: 1/0", chat(host.run("hit Pat 25 VOID by Kim"), "Kim").get(0));
        } finally {
            host.stop();
        }
    }
}
