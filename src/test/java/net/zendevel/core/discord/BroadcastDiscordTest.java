/*
 * Runs a local HTTP endpoint as the Discord webhook target and checks the JSON that a test server
 * posts to it when a player dies. listen opens the endpoint before each test and queues every
 * request body it parses. Each test starts the server with the address from url(), triggers deaths
 * with host commands, and polls the queue with a timeout, since posts arrive on the endpoint's own
 * thread. sorted renders parsed JSON with sorted keys so whole objects compare as strings, and
 * close stops the endpoint after each test.
 */
package net.zendevel.core.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import net.zendevel.TestServer;
import net.zendevel.libs.json.JSONArray;
import net.zendevel.libs.json.JSONObject;
import net.zendevel.libs.json.parser.JSONParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.paper.PaperHost;

class BroadcastDiscordTest {
    private HttpServer server;
    /**
     * The endpoint's handler thread adds to this queue while the test thread polls it; a
     * LinkedBlockingQueue makes that hand-off thread-safe and lets poll wait.
     */
    private final BlockingQueue<JSONObject> posts = new LinkedBlockingQueue<>();

    @BeforeEach
    void listen() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hook", exchange -> {
            try {
                posts.add((JSONObject) new JSONParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                // A body that does not parse is still queued, under an unparsable key, so the test
                // fails on its assertion and not on a poll timeout.
                posts.add(new JSONObject(Map.of("unparsable", e.toString())));
            }
            // 204 with a length of -1 answers with no body, and close ends the exchange so the
            // sender's request completes.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void close() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
    }

    /** Discord webhook: a death posts content and the embed (title, colour, footer, fields with placeholders) as JSON. */
    @Test
    void postsContentAndEmbed(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir, "discord-webhook.enabled", true, "discord-webhook.url", url(),
                "discord-webhook.message.content", "**{player}** died: {message} ({cause})");
        try {
            host.run("join Steve");
            host.run("hit Steve 30 DROWNING");
            JSONObject post = posts.poll(10, TimeUnit.SECONDS);
            // {player}, {message} and {cause} in the configured content are replaced by Steve, the
            // death message and the cause name.
            assertEquals("**Steve** died: Steve drowned (DROWNING)", post.get("content"));
            assertEquals("DeathAnnouncer", post.get("username"));
            // No avatar is configured, so the key is absent and get returns null.
            assertNull(post.get("avatar_url"));
            JSONObject embed = (JSONObject) ((JSONArray) post.get("embeds")).get(0);
            // Comparing the whole embed as one sorted string also proves that no other keys are
            // present; the Killer field reads Unknown for this death, which had no killer.
            assertEquals("{\"color\":16711680,\"fields\":[{\"inline\":false,\"name\":\"Message\",\"value\":\"Steve drowned\"},"
                    + "{\"inline\":true,\"name\":\"Killer\",\"value\":\"Unknown\"},{\"inline\":true,\"name\":\"Weapon\",\"value\":\"Empty hands\"},"
                    + "{\"inline\":true,\"name\":\"Location\",\"value\":\"world (0, 64, 0)\"}],\"footer\":{\"text\":\"DeathAnnouncer\"},\"title\":\"☠ Death Log\"}",
                    sorted(embed));
        } finally {
            host.stop();
        }
    }

    /**
     * Cause filter (hyphen/underscore and case tolerant), a condition rule on the victim (only its causes; PAPI resolved
     * before the death counts), and an embed with nothing in it left out of the JSON.
     */
    @Test
    void causeFilterConditionRuleAndEmptyEmbed(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir, "discord-webhook.enabled", true, "discord-webhook.url", url(),
                "discord-webhook.message.content", "{message} #%deathannouncer_deaths%",
                "discord-webhook.filter-causes.enabled", true,
                "discord-webhook.filter-causes.list", java.util.List.of("drowning", "PROJECTILE"),
                "discord-webhook.conditional-filter.enabled", true,
                "discord-webhook.conditional-filter.rules", Map.of("veterans", Map.of("causes", java.util.List.of("DROWNING"),
                        "target", "victim", "condition", "%deathannouncer_deaths% >= 1")),
                "discord-webhook.embed.title", "", "discord-webhook.embed.fields", null, "discord-webhook.embed.footer-text", "only footer");
        try {
            host.run("join Alex");
            host.run("join Steve");
            host.run("hit Steve 30 DROWNING"); // rule fails: no deaths yet
            host.run("hit Steve 30 FALL"); // cause not listed
            // Steve has 2 deaths so far (drowning, fall), so the rule's 2 >= 1 holds and the
            // content reads #2.
            host.run("hit Steve 30 DROWNING");
            host.run("hit Steve 30 PROJECTILE by Alex"); // the rule does not cover PROJECTILE
            Set<String> got = new java.util.TreeSet<>();
            // The two posts may arrive in either order, so they go into a sorted set. With the
            // embed title empty and the fields null, both expected posts carry only content and
            // username, even though footer-text is set.
            for (int i = 0; i < 2; i++) got.add(sorted(posts.poll(10, TimeUnit.SECONDS)));
            assertEquals(Set.of("{\"content\":\"Steve drowned #2\",\"username\":\"DeathAnnouncer\"}",
                    "{\"content\":\"Steve was shot by Alex #3\",\"username\":\"DeathAnnouncer\"}"), got);
            // One more second with no post shows that the first drowning and the fall were not
            // sent.
            assertNull(posts.poll(1, TimeUnit.SECONDS));
        } finally {
            host.stop();
        }
    }

    /** The JSON with keys sorted, so the comparison does not depend on the map's order. */
    private static String sorted(Object value) {
        // Maps, which JSONObject values reach here as, are rebuilt in a TreeMap. A comma goes
        // before every entry but the first, since only "{" is in the builder before it. Example:
        // {"b":1,"a":"x"} becomes {"a":"x","b":1}.
        if (value instanceof Map<?, ?> map) {
            StringBuilder sb = new StringBuilder("{");
            new java.util.TreeMap<>(map).forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":").append(sorted(v)));
            return sb.append('}').toString();
        }
        if (value instanceof java.util.List<?> list) {
            return "[" + String.join(",", list.stream().map(BroadcastDiscordTest::sorted).toList()) + "]";
        }
        // Strings are quoted without escaping; numbers, booleans and null fall through to
        // String.valueOf.
        return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value);
    }
}
