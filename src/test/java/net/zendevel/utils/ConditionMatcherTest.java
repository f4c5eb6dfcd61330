/*
 * Checks ConditionMatcher on a test server with two joined players and a PlaceholderAPI expansion
 * that gives each player a known value. checkSingle is tested with one player and one condition at
 * a time. evaluate is tested with a victim, a killer, a target word and a condition. The last test
 * starts without PlaceholderAPI to show which conditions still hold when placeholders cannot
 * resolve.
 */
package net.zendevel.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import standin.paper.PaperHost;

/** The rules behind conditional messages and Discord condition filters. */
class ConditionMatcherTest {

    // %t_score% is 7 for Alex and 3 for anyone else; %t_none% and %t_blank% read as "no value".
    private static PaperHost start(Path dir, boolean papi) throws Exception {
        // The empty Object array passes no option overrides, and the boolean says whether
        // PlaceholderAPI is present.
        PaperHost host = TestServer.start(dir, papi, new Object[0]);
        host.run("join Alex");
        host.run("join Steve");
        // Identifier t yields placeholders %t_name%, %t_score% and so on; any other params returns
        // null, which is how %t_unknown% ends up with no value.
        new PlaceholderExpansion() {
            @Override public String getIdentifier() { return "t"; }
            @Override public String getAuthor() { return "test"; }
            @Override public String getVersion() { return "1"; }
            @Override public String onPlaceholderRequest(Player p, String params) {
                return switch (params) {
                    case "name" -> p.getName();
                    case "score" -> p.getName().equals("Alex") ? "7" : "3";
                    case "none" -> "none";
                    case "blank" -> "";
                    default -> null;
                };
            }
        }.register();
        return host;
    }

    @Test
    void operatorsCompareTheResolvedValues(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir, true);
        try {
            Player alex = Bukkit.getPlayerExact("Alex"), steve = Bukkit.getPlayerExact("Steve");
            // Quotes of either kind are stripped and text compares without regard to case: "alex"
            // equals Alex, and 'ALEX' does too, so the != check is false.
            assertTrue(ConditionMatcher.checkSingle(alex, "%t_name% == \"alex\""));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_name% != 'ALEX'"));
            assertTrue(ConditionMatcher.checkSingle(steve, "%t_name% != 'Alex'"));
            // "!= none" (or null, or empty) asks for a real value.
            assertTrue(ConditionMatcher.checkSingle(alex, "%t_name% != none"));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_none% != none"));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_blank% != null"));
            // Two-character operators are found before ">" and "<".
            assertTrue(ConditionMatcher.checkSingle(alex, "%t_score% >= 7"));
            assertFalse(ConditionMatcher.checkSingle(steve, "%t_score% >= 7"));
            assertTrue(ConditionMatcher.checkSingle(steve, "%t_score% <= 3"));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_score% <= 3"));
            assertTrue(ConditionMatcher.checkSingle(alex, "%t_score% > 3"));
            assertFalse(ConditionMatcher.checkSingle(steve, "%t_score% > 3"));
            assertTrue(ConditionMatcher.checkSingle(steve, "%t_score% < 7"));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_score% < 7"));
            // A side that is not a number counts as 0.
            assertTrue(ConditionMatcher.checkSingle(alex, "%t_name% > -1"));
            // No operator: the placeholder must resolve to a value.
            assertTrue(ConditionMatcher.checkSingle(alex, "%t_name%"));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_none%"));
            assertFalse(ConditionMatcher.checkSingle(alex, "%t_unknown%"));
        } finally {
            host.stop();
        }
    }

    @Test
    void targetsChooseWhoseValuesAreChecked(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir, true);
        try {
            Player alex = Bukkit.getPlayerExact("Alex"), steve = Bukkit.getPlayerExact("Steve");
            String high = "%t_score% > 5"; // true for Alex only
            // The first argument is the victim and the second the killer: KILLER checks Alex (7 >
            // 5) and holds, while VICTIM checks Steve (3) and fails.
            assertTrue(ConditionMatcher.evaluate(steve, alex, "killer", high));
            assertFalse(ConditionMatcher.evaluate(steve, alex, "VICTIM", high));
            // A null or unknown target word makes the condition fail.
            assertFalse(ConditionMatcher.evaluate(steve, alex, null, high));
            assertFalse(ConditionMatcher.evaluate(steve, alex, "someone", high));
            // Target words are trimmed and compared without regard to case.
            assertTrue(ConditionMatcher.evaluate(alex, steve, " victim ", high));
            // BOTH needs each player to pass: Steve's 3 fails > 5 but passes > 1, as does Alex's
            // 7.
            assertFalse(ConditionMatcher.evaluate(steve, alex, "BOTH", high));
            assertTrue(ConditionMatcher.evaluate(steve, alex, "BOTH", "%t_score% > 1"));
            // ANY and either need just one player to pass; with Steve as both victim and killer,
            // no one reaches the 7 needed.
            assertTrue(ConditionMatcher.evaluate(steve, alex, "ANY", high));
            assertTrue(ConditionMatcher.evaluate(alex, steve, "either", high));
            assertFalse(ConditionMatcher.evaluate(steve, steve, "ANY", high));
            // Without a killer, KILLER and BOTH fail and ANY rests on the victim.
            assertFalse(ConditionMatcher.evaluate(alex, null, "KILLER", high));
            assertFalse(ConditionMatcher.evaluate(alex, null, "BOTH", high));
            assertTrue(ConditionMatcher.evaluate(alex, null, "ANY", high));
        } finally {
            host.stop();
        }
    }

    @Test
    void withoutPlaceholderApiOnlyAnEmptyConditionHolds(@TempDir Path dir) throws Exception {
        PaperHost host = start(dir, false);
        try {
            Player alex = Bukkit.getPlayerExact("Alex");
            // Without PlaceholderAPI, even a condition with no placeholder, such as 1 == 1, is
            // false.
            assertFalse(ConditionMatcher.evaluate(alex, alex, "ANY", "%t_name%"));
            assertFalse(ConditionMatcher.evaluate(alex, alex, "ANY", "1 == 1"));
            // A blank or null condition holds whatever the target, even KILLER with no killer.
            assertTrue(ConditionMatcher.evaluate(alex, alex, "ANY", " "));
            assertTrue(ConditionMatcher.evaluate(alex, null, "KILLER", null));
        } finally {
            host.stop();
        }
    }
}
