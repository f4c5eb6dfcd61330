package net.zendevel.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.zendevel.TestServer;
import net.zendevel.api.model.DeathContext;
import net.zendevel.api.model.DeathLogEntry;

import org.bukkit.Bukkit;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.PaperHost;

class DeathAnnouncerAPITest {

    private static DeathMessageProvider provider(DeathPriority priority, java.util.function.Function<DeathContext, String> message) {
        return new DeathMessageProvider() {
            @Override
            public DeathMessageResult provide(DeathContext context) {
                String text = message.apply(context);
                // A null text means no answer, so the next provider in order is asked.
                return text == null ? null : new DeathMessageResult(text);
            }

            @Override
            public DeathPriority getPriority() {
                return priority;
            }
        };
    }

    /**
     * API for other plug-ins: registered providers are asked by priority, highest first and earlier first on a tie; the first
     * non-null result is the message players see, placeholders and weapon hover applied; none -> the messages file.
     * DeathLogAPI reads the log, newest first, by victim or killer.
     */
    @Test
    void providersByPriorityAndLogReads(@TempDir Path dir) throws Exception {
        List<String> seen = new ArrayList<>();
        DeathMessageProvider low = provider(DeathPriority.LOW, c -> "&e{player} &7fell to the low provider");
        DeathMessageProvider normal = provider(DeathPriority.NORMAL, c -> {
            // This records what normal was given. It only runs when no higher-priority provider
            // answered first.
            seen.add(c.getVictim().getName() + " " + (c.getKiller() == null ? null : c.getKiller().getName()) + " " + c.getKillerName() + " " + c.getCause()
                    + " " + (c.getWeapon() == null ? null : c.getWeapon().getType()));
            return null;
        });
        // high answers only when there is a killer, so a DROWNING death passes on to high2, which
        // has the same priority but was registered later.
        DeathMessageProvider high = provider(DeathPriority.HIGH, c -> c.getKiller() == null ? null : "&c{killer} &7erased &e{player} &7with {weapon}");
        DeathMessageProvider high2 = provider(DeathPriority.HIGH, c -> "&e{player} &7met the second high provider");
        PaperHost host = TestServer.start(dir);
        try {
            for (DeathMessageProvider p : List.of(low, normal, high, high2)) DeathAnnouncerAPI.registerProvider(p);
            host.run("join Alex");
            host.run("join Steve");
            host.run("give Alex DIAMOND_SWORD hand Excalibur");
            // {weapon} becomes the item's display name, and a second hover shows the held item.
            assertEquals("[Steve] chat: Alex erased Steve with Excalibur <hover: Steve | Killer: Alex | Weapon: Excalibur | Cause: ENTITY_ATTACK"
                    + " | Location: world (0, 64, 0)> <hover: item minecraft:diamond_sword \"Excalibur\">", chat(host, "hit Steve 30 ENTITY_ATTACK by Alex"));
            assertEquals("[Steve] chat: Steve met the second high provider", chat(host, "hit Steve 30 DROWNING").split(" <hover")[0]);
            // While either HIGH provider answers, normal is never called.
            assertEquals(List.of(), seen, "a higher provider answered first");
            DeathAnnouncerAPI.unregisterProvider(high);
            DeathAnnouncerAPI.unregisterProvider(high2);
            // With both HIGH providers gone, normal returns null and the LOW provider answers.
            assertEquals("[Steve] chat: Steve fell to the low provider", chat(host, "hit Steve 30 ENTITY_ATTACK by Alex").split(" <hover")[0]);
            DeathAnnouncerAPI.unregisterProvider(low);
            // When no provider answers, the message comes from the messages file.
            assertEquals("[Steve] chat: Steve drowned", chat(host, "hit Steve 30 DROWNING").split(" <hover")[0]);
            // Only the calls at 223 and 225 reached normal. For a drowning, the killer, killer
            // name and weapon are all null.
            assertEquals(List.of("Steve Alex Alex ENTITY_ATTACK DIAMOND_SWORD", "Steve null null DROWNING null"), seen);

            DeathLogProvider logs = DeathLogAPI.getProvider();
            // Recent deaths come newest first: the drowning at 225 before the attack at 223.
            assertEquals(List.of("DROWNING", "ENTITY_ATTACK"), logs.getRecentDeaths(2).stream().map(DeathLogEntry::getCause).toList());
            List<DeathLogEntry> byAlex = logs.getDeathsByPlayer(Bukkit.getPlayerExact("Alex").getUniqueId());
            assertEquals(List.of("Steve by Alex with Excalibur", "Steve by Alex with Excalibur"), byAlex.stream()
                    .map(e -> e.getVictimName() + " by " + e.getKillerName() + " with " + e.getWeapon()).toList());
            // All four deaths in this test were Steve's, two of them by Alex.
            assertEquals(4, logs.getDeathsByPlayer(Bukkit.getPlayerExact("Steve").getUniqueId()).size());
        } finally {
            // Providers are registered through static methods, so they are removed here even when
            // an assertion fails. Removing one that is already gone must not throw.
            for (DeathMessageProvider p : List.of(low, normal, high, high2)) DeathAnnouncerAPI.unregisterProvider(p);
            host.stop();
        }
    }

    private static String chat(PaperHost host, String line) {
        return host.run(line).stream().filter(l -> l.startsWith("[Steve] chat: ")).findFirst().orElseThrow();
    }
}
