/*
 * Drives a host through join, give, teleport and hit commands and checks the death-message
 * suffixes for sniper distance, totem pops and mace smash height, and the kill-assist suffix. Each
 * test starts its own host in a temporary directory with the death-info hover turned off, and
 * stops it in a finally block. Messages are read as one chosen player sees them in chat. One test
 * writes its own language file before start, so the suffix placeholders sit at chosen spots in the
 * templates.
 */
package net.zendevel.bukkit.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import standin.paper.PaperHost;

/** Death extras: sniper-shot distance, totems popped, mace smash height and kill assist. */
class DeathExtrasTest {

    /**
     * Runs one command and returns the first chat line shown to the named player, with the "[name]
     * chat: " prefix cut off. The test fails with NoSuchElementException when that player saw no
     * chat line.
     */
    private static String seen(PaperHost host, String line, String who) {
        String prefix = "[" + who + "] chat: ";
        return host.run(line).stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow().substring(prefix.length());
    }

    /**
     * Settings are alternating key and value pairs, and the interactive-chat hover switch is put
     * first, so messages carry no death-info hover tag. Item hovers such as <hover: item
     * minecraft:bow> still appear, as the expected strings show.
     */
    private static PaperHost start(Path dir, Object... settings) throws Exception {
        Object[] all = new Object[settings.length + 2];
        all[0] = "features.interactive-chat.hover.enabled";
        all[1] = false;
        System.arraycopy(settings, 0, all, 2, settings.length);
        return TestServer.start(dir, all);
    }

    @Test
    void sniperShotSuffixFollowsItsSwitchAndMinimumDistance(@TempDir Path dir) throws Exception {
        // Runs once with the feature off and once on, each in its own subdirectory.
        for (boolean on : new boolean[] {false, true}) {
            PaperHost host = start(dir.resolve("sniper-" + on), "features.sniper-shot.enabled", on);
            try {
                host.run("join Archer");
                host.run("join Target");
                host.run("give Archer BOW hand");
                host.run("tp Archer world 40.5 64 0.5");
                // With the archer at x 40.5 the shot is measured as 40.0m, and the suffix is shown
                // only when the switch is on.
                assertEquals("Target was shot by Archer using Bow" + (on ? " (🏹 40.0m)" : "") + " <hover: item minecraft:bow>",
                        seen(host, "hit Target 25 PROJECTILE by Archer arrow", "Archer"));
                // From x 10.5 the shot is about 10 blocks, under the minimum, so no suffix appears
                // even with the switch on.
                host.run("tp Archer world 10.5 64 0.5");
                assertEquals("Target was shot by Archer using Bow <hover: item minecraft:bow>",
                        seen(host, "hit Target 25 PROJECTILE by Archer arrow", "Archer"));
            } finally {
                host.stop();
            }
        }
    }

    @Test
    void totemsAndMaceSmashAreAppended(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir);
        try {
            host.run("join Tank");
            host.run("join Smasher");
            // Two totems, one per hand, let Tank survive the first two 25-damage drownings, so the
            // third death reports 2 pops.
            host.run("give Tank TOTEM_OF_UNDYING hand");
            host.run("give Tank TOTEM_OF_UNDYING offhand");
            host.run("hit Tank 25 DROWNING");
            host.run("hit Tank 25 DROWNING");
            assertEquals("Tank drowned after popping 2 totems", seen(host, "hit Tank 25 DROWNING", "Smasher"));
            // A real server fires EntityResurrectEvent cancelled when the dying player holds no totem:
            // that is no pop.
            host.run("give Smasher MACE hand");
            // A fall distance of 8.4 is shown as 8 blocks in the smash suffix.
            Bukkit.getPlayerExact("Smasher").setFallDistance(8.4f);
            EntityResurrectEvent noTotem = new EntityResurrectEvent(Bukkit.getPlayerExact("Tank"));
            noTotem.setCancelled(true);
            Bukkit.getPluginManager().callEvent(noTotem);
            String message = seen(host, "hit Tank 25 ENTITY_ATTACK by Smasher", "Smasher");
            // Only the text from "Mace" on is compared; the full message is passed as the failure
            // text.
            assertEquals("Mace (🔨 Smashed from 8 blocks up!) <hover: item minecraft:mace>", message.substring(message.indexOf("Mace")), message);
        } finally {
            host.stop();
        }
    }

    @Test
    void suffixesGoWhereTheirPlaceholdersStand(@TempDir Path dir) throws Exception {
        // The language file is written before the host starts so that it is the one loaded, with
        // each suffix placeholder put at a chosen spot in its template.
        Path lang = dir.resolve("plugins/DeathAnnouncer/languages/messages_en.yml");
        Files.createDirectories(lang.getParent());
        Files.writeString(lang, "death-messages:\n  DEFAULT:\n    default: ['{player} died']\n"
                + "  DROWNING:\n    default: ['{player}{totem_suffix} drowned']\n"
                + "  PROJECTILE:\n    killer: ['{player} was shot by {killer} from {distance} blocks']\n"
                + "  ENTITY_ATTACK:\n    killer: ['{player}{mace_suffix} by {killer}{assist_suffix}, {assister} {assist_percent}% and {mace_height} blocks']\n"
                + "totem-suffix:\n  single: ' after {totems} totem'\n  multiple: ' after {totems} totems'\n"
                + "mace-smash:\n  suffix: ' (smash {height})'\nassist-suffix: ' (+{assister} {percent}%)'\n");
        PaperHost host = start(dir);
        try {
            host.run("join Tank");
            host.run("join Archer");
            host.run("join Helper");
            host.run("give Tank TOTEM_OF_UNDYING offhand");
            host.run("hit Tank 25 DROWNING");
            // One totem picks the single form of the totem suffix, and it lands right after the
            // name where {totem_suffix} stands.
            assertEquals("Tank after 1 totem drowned", seen(host, "hit Tank 25 DROWNING", "Archer"));
            host.run("tp Archer world 40.5 64 0.5");
            assertEquals("Tank was shot by Archer from 40.0 blocks", seen(host, "hit Tank 25 PROJECTILE by Archer arrow", "Archer"));
            host.run("give Archer MACE hand");
            // 5.6 becomes 6 in both {height} and {mace_height}. With 8.4 giving 8 in the other
            // test, the height is rounded to the nearest block.
            Bukkit.getPlayerExact("Archer").setFallDistance(5.6f);
            // Helper's 10 of the 25 total damage counts toward the assist although its cause is
            // FALL, giving 40% for both the assist suffix and the {assister} and {assist_percent}
            // placeholders.
            host.run("hit Tank 10 FALL by Helper");
            assertEquals("Tank (smash 6) by Archer (+Helper 40%), Helper 40% and 6 blocks",
                    seen(host, "hit Tank 15 ENTITY_ATTACK by Archer", "Archer"));
        } finally {
            host.stop();
        }
    }

    @Test
    void assistNamesTheTopOtherPlayerWhenTheRoundedShareReachesTheMinimum(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir);
        try {
            host.run("join Victim");
            host.run("join Killer");
            host.run("join Helper");
            // Helper 4.9 of 25 (19.6% -> 20%); the killer and the zombie dealt more but do not count.
            host.run("hit Victim 4.9 ENTITY_ATTACK by Helper");
            host.run("hit Victim 9 ENTITY_ATTACK by ZOMBIE");
            assertEquals("Victim was shot by Killer (Assist: Helper [20%])", seen(host, "hit Victim 11.1 PROJECTILE by Killer", "Killer"));
            // 4.8 of 25 is 19.2% -> 19%, under the minimum of 20.
            host.run("hit Victim 4.8 ENTITY_ATTACK by Helper");
            host.run("hit Victim 9 ENTITY_ATTACK by ZOMBIE");
            assertEquals("Victim was shot by Killer", seen(host, "hit Victim 11.2 PROJECTILE by Killer", "Killer"));
        } finally {
            host.stop();
        }
    }

    @Test
    void assistDoesNotNeedTheDamageRecap(@TempDir Path dir) throws Exception {
        // The damage recap is switched off here, yet Helper2's 10 of 25 damage still yields a 40%
        // assist.
        PaperHost host = start(dir, "features.damage-recap.enabled", false);
        try {
            host.run("join Victim2");
            host.run("join Killer2");
            host.run("join Helper2");
            host.run("hit Victim2 10 ENTITY_ATTACK by Helper2");
            assertEquals("Victim2 was shot by Killer2 (Assist: Helper2 [40%])", seen(host, "hit Victim2 15 PROJECTILE by Killer2", "Killer2"));
        } finally {
            host.stop();
        }
    }
}
