/*
 * Tests that decide who sends a death message: the plugin, or the server itself. delivered() cuts
 * the output down to the death-message lines, so that recap lines do not affect the comparison.
 * One test enables vanilla mode with the action bar and checks that a player who toggled off is
 * skipped, with totem placeholders filled in. The other turns force-broadcast off in both modes
 * and expects a plain chat message to every player, opted out or not.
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

/** Vanilla mode and the force-broadcast switch that decides who delivers a message. */
class DeathBroadcasterTest {

    /**
     * Keeps chat, action-bar and Steve console lines, then drops Steve's own chat lines that lack
     * "Steve ", such as the damage recap.
     */
    private static List<String> delivered(List<String> out) {
        return out.stream().filter(l -> l.contains(" chat: ") || l.contains(" actionbar: ") || l.startsWith("[console] Steve"))
                .filter(l -> !l.startsWith("[Steve] chat: ") || l.contains("Steve ")).toList();
    }

    @Test
    void vanillaModeBroadcastsTheServersMessageWithPlaceholders(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir, "display.vanilla-messages", true, "display.action-bar.enabled", true);
        try {
            host.run("join Alex");
            host.run("join Steve");
            host.run("join MutedV");
            host.run("MutedV: /deathannouncer toggle");
            host.run("give Steve TOTEM_OF_UNDYING offhand");
            // The first hit pops the totem and Steve survives; the second kills him, so the
            // message counts one popped totem.
            host.run("hit Steve 25 DROWNING");
            String text = "Steve drowned after popping 1 totem";
            List<String> out = host.run("hit Steve 25 DROWNING");
            // MutedV opted out and gets neither chat nor action bar.
            assertEquals(List.of("[Alex] chat: " + text, "[Alex] actionbar: " + text, "[Steve] chat: " + text,
                    "[Steve] actionbar: " + text, "[console] " + text), delivered(out));
            // The recap and the clearing of the damage history run on this path too.
            assertTrue(out.contains("[Steve] chat: - Drowning: 50.0 HP (100%)"), out.toString());
            // The next death's recap shows only the fall, so the earlier damage history was
            // cleared.
            assertTrue(host.run("hit Steve 30 FALL").contains("[Steve] chat: - Fall: 30.0 HP (100%)"));
        } finally {
            host.stop();
        }
    }

    @Test
    void withoutForceBroadcastTheServerDeliversThePlainMessageToEveryone(@TempDir Path dir) throws Exception {
        // Each mode runs in its own subdirectory with a different opted-out player name.
        for (boolean vanilla : new boolean[] {true, false}) {
            String muted = vanilla ? "MutedA" : "MutedB";
            PaperHost host = TestServer.start(dir.resolve(muted), "display.vanilla-messages", vanilla,
                    "display.force-broadcast", false, "display.action-bar.enabled", true);
            try {
                host.run("join Alex");
                host.run("join Steve");
                host.run("join " + muted);
                host.run(muted + ": /deathannouncer toggle");
                host.run("give Alex BOW hand");
                host.run("tp Alex world 40.5 64 0.5");
                String text = "Steve was shot by Alex" + (vanilla ? "" : " using Bow") + " (🏹 40.0m)";
                // Without force-broadcast, the opted-out player still gets the message and no
                // action-bar lines appear, even though the action bar is enabled.
                assertEquals(List.of("[Alex] chat: " + text, "[Steve] chat: " + text, "[" + muted + "] chat: " + text, "[console] " + text),
                        delivered(host.run("hit Steve 25 PROJECTILE by Alex arrow")));
            } finally {
                host.stop();
            }
        }
    }
}
