/*
 * Follows one death from a backend server through both proxy listeners. The first test captures
 * the plugin message that a server in proxy mode sends. It then replays that Base64 payload into a
 * BungeeCord host and a Velocity host, both loaded from a jar built by proxyJar, and checks each
 * start-up banner and where the death message ends up. The other two tests call each proxy's
 * listener directly with events built from payload and connection; only MessageDeath on
 * deathannouncer:proxy from a server connection may be relayed. The payload is a UTF subchannel
 * name followed by a UTF JSON text.
 */
package net.zendevel.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.zendevel.TestServer;
import net.zendevel.proxy.bungee.listeners.BungeeMessageListener;
import net.zendevel.proxy.velocity.DeathAnnouncerVelocity;
import net.zendevel.proxy.velocity.listeners.PluginMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.bungee.BungeeHost;
import standin.paper.PaperHost;
import standin.velocity.VelocityHost;

class ProxyRelayTest {
    /**
     * The text component carried as the second UTF string of every payload; the relay tests expect
     * it to come out as Steve drowned.
     */
    private static final String DEATH_JSON = "{\"text\":\"Steve drowned\"}";

    /** Proxy relay: a death in proxy mode leaves the server only as a plugin message that both proxies relay. */
    @Test
    void deathTravelsThroughBothProxies(@TempDir Path dir) throws Exception {
        // Each host gets its own subfolder of the temporary folder; with force-broadcast false, no
        // output line of the server may mention the drowning.
        PaperHost paper = TestServer.start(dir.resolve("paper"), "proxy-mode", true, "display.force-broadcast", false);
        List<String> out;
        try {
            paper.run("join Alex");
            paper.run("join Steve");
            // Only the output of the death command is kept, and the server is stopped before
            // either proxy starts.
            out = paper.run("hit Steve 30 DROWNING");
        } finally {
            paper.stop();
        }
        // Each such output line names the connection the message went out on (Alex) and the
        // channel, followed by the bytes in Base64.
        String prefix = "[Alex] plugin message deathannouncer:proxy: ";
        List<String> sent = out.stream().filter(l -> l.startsWith(prefix)).toList();
        assertEquals(1, sent.size(), out.toString());
        assertTrue(out.stream().noneMatch(l -> l.contains("drowned")), "delivered locally too: " + out);
        String payload = sent.get(0).substring(prefix.length());
        // The first UTF string of the decoded bytes is the subchannel; the JSON text after it is
        // left for the proxies to read.
        assertEquals("MessageDeath", ByteStreams.newDataInput(Base64.getDecoder().decode(payload)).readUTF());

        File jar = proxyJar(dir);
        // BungeeCord gets its own data folder and loads the plug-in from the jar built out of the
        // compiled proxy classes.
        BungeeHost bungee = BungeeHost.start(dir.resolve("bungee").toFile(), jar);
        try {
            List<String> banner = bungee.log();
            assertTrue(banner.contains("[console] [DeathAnnouncer] Enabling DeathAnnouncer (BungeeCord Proxy)"), banner.toString());
            assertTrue(banner.contains("[console] [DeathAnnouncer] Version: 2.0.0"), banner.toString());
            assertTrue(banner.contains("[console] [DeathAnnouncer] ✅ BungeeCord Module initialized successfully!"), banner.toString());
            List<String> relayed = bungee.run("message " + payload); // a slow first event adds a [log] warning
            // Only [log] lines are filtered out, so exactly one broadcast and no other output is
            // allowed.
            assertEquals(List.of("[broadcast] Steve drowned"), relayed.stream().filter(l -> !l.startsWith("[log]")).toList());
        } finally {
            bungee.stop();
        }

        // Velocity takes the same jar, so both proxies run the same compiled classes.
        VelocityHost velocity = VelocityHost.start(jar);
        try {
            List<String> banner = velocity.log();
            assertTrue(banner.contains("[console] [DeathAnnouncer] Enabling DeathAnnouncer (Velocity Proxy)"), banner.toString());
            assertTrue(banner.contains("[console] [DeathAnnouncer] Status: Online | Channel: deathannouncer:proxy"), banner.toString());
            assertTrue(banner.contains("[console] [DeathAnnouncer] ✅ Proxy Module initialized successfully!"), banner.toString());
            // Two players join, so the relay must reach every connected player and not just one.
            velocity.run("join Alex");
            velocity.run("join Bob");
            // the channel must be registered (else "message dropped") and the message kept from the client
            assertEquals(List.of("[Alex] chat: Steve drowned", "[Bob] chat: Steve drowned"), velocity.run("message " + payload));
        } finally {
            velocity.stop();
        }
    }

    /** Only MessageDeath on deathannouncer:proxy from a backend server is relayed. */
    @Test
    void bungeeListenerIgnoresOtherChannelsSubchannelsAndPlayers(@TempDir Path dir) throws Exception {
        // The File constructor is not public, so reflection builds a host around the temporary
        // folder without the start method used above.
        Constructor<BungeeHost> make = BungeeHost.class.getDeclaredConstructor(File.class);
        make.setAccessible(true);
        BungeeHost host = make.newInstance(dir.toFile());
        // The listener is built with no arguments, so the host that records the broadcast must be
        // set as the static ProxyServer instance before any event arrives.
        ProxyServer.setInstance(host);
        try {
            Server server = connection(Server.class);
            BungeeMessageListener listener = new BungeeMessageListener();
            // Sent by a player rather than a server, so it must be ignored even though the channel
            // and subchannel are right.
            listener.onPluginMessage(new net.md_5.bungee.api.event.PluginMessageEvent(
                    connection(ProxiedPlayer.class), null, "deathannouncer:proxy", payload("MessageDeath")));
            listener.onPluginMessage(new net.md_5.bungee.api.event.PluginMessageEvent(
                    server, null, "other:channel", payload("MessageDeath")));
            listener.onPluginMessage(new net.md_5.bungee.api.event.PluginMessageEvent(
                    server, null, "deathannouncer:proxy", payload("Other")));
            // Three wrong events and not one line logged; only the fourth, from a Server on the
            // right channel with MessageDeath, is broadcast.
            assertEquals(List.of(), host.log());
            listener.onPluginMessage(new net.md_5.bungee.api.event.PluginMessageEvent(
                    server, null, "deathannouncer:proxy", payload("MessageDeath")));
            assertEquals(List.of("[broadcast] Steve drowned"), host.log());
        } finally {
            // ProxyServer keeps its instance in a private static field; clearing it by reflection
            // keeps this host from carrying over into other tests in the same JVM.
            Field instance = ProxyServer.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Velocity: the same rules, and messages on its channel are never forwarded to the client, whoever sent them. */
    @Test
    void velocityListenerIgnoresOtherChannelsSubchannelsAndPlayers() throws Exception {
        // Built directly, so no jar is loaded; the listener gets the host through its constructor.
        VelocityHost host = new VelocityHost();
        host.run("join Alex");
        PluginMessage listener = new PluginMessage(host);
        // Anonymous implementations with no bodies are enough, since these events only need a
        // sender of the right type.
        ServerConnection server = new ServerConnection() { };
        PluginMessageEvent fromPlayer = new PluginMessageEvent(new Player() { },
                DeathAnnouncerVelocity.IDENTIFIER, payload("MessageDeath"));
        PluginMessageEvent otherChannel = new PluginMessageEvent(server,
                MinecraftChannelIdentifier.from("other:channel"), payload("MessageDeath"));
        PluginMessageEvent otherSub = new PluginMessageEvent(server, DeathAnnouncerVelocity.IDENTIFIER, payload("Other"));
        // Each of the three events is wrong in exactly one way: the sender, the channel or the
        // subchannel.
        for (PluginMessageEvent e : List.of(fromPlayer, otherChannel, otherSub)) listener.onPluginMessage(e);
        assertEquals(List.of("[proxy] Alex joined"), host.log());
        // A denied result keeps the message from being forwarded; another plug-in's channel must
        // stay allowed.
        assertFalse(fromPlayer.getResult().isAllowed(), "player's message on the channel forwarded");
        assertFalse(otherSub.getResult().isAllowed(), "unknown subchannel forwarded");
        assertTrue(otherChannel.getResult().isAllowed(), "another plug-in's channel swallowed");
        // Only the well-formed message from a server is relayed; Alex is the one joined player, so
        // the chat line is the last log line.
        listener.onPluginMessage(new PluginMessageEvent(server, DeathAnnouncerVelocity.IDENTIFIER, payload("MessageDeath")));
        assertEquals("[Alex] chat: Steve drowned", host.log().get(host.log().size() - 1));
    }

    /**
     * Builds the same format the server sends: writeUTF of the subchannel, then writeUTF of
     * DEATH_JSON, each written as a two-byte length followed by modified UTF-8 bytes.
     */
    private static byte[] payload(String subChannel) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF(subChannel);
        out.writeUTF(DEATH_JSON);
        return out.toByteArray();
    }

    /**
     * A dynamic proxy that implements only the given interface. toString returns the simple type
     * name for readable output, and every other method returns null, so a call with a primitive
     * return type would throw NullPointerException.
     */
    private static <T extends Connection> T connection(Class<T> type) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("toString") ? type.getSimpleName() : null));
    }

    /** The plug-in jar's proxy part, built from the compiled classes and descriptors on the class path. */
    private static File proxyJar(Path dir) throws Exception {
        // A class in the proxy package, used only to find the class-path root that holds it.
        String main = "net/zendevel/proxy/bungee/DeathAnnouncerBungee.class";
        URL url = ProxyRelayTest.class.getClassLoader().getResource(main);
        // From net/zendevel/proxy/bungee/DeathAnnouncerBungee.class, the four .. steps climb
        // bungee, proxy, zendevel and net to reach the root; this needs the classes in a
        // directory, since a jar: URL does not resolve to such a path.
        Path root = Path.of(url.toURI().resolve("../../../.."));
        File jar = dir.resolve("DeathAnnouncer.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()));
             Stream<Path> walk = Files.walk(root.resolve("net/zendevel/proxy"))) {
            // The two plug-in descriptors go first, then every file below net/zendevel/proxy, so
            // the jar holds the proxy part and none of the server classes.
            List<String> names = new ArrayList<>(List.of("bungee.yml", "velocity-plugin.json"));
            // Jar entry names use /, so a Windows separator is replaced.
            walk.filter(Files::isRegularFile).forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            for (String name : names) {
                out.putNextEntry(new JarEntry(name));
                // Each entry is copied from the class path by its name, so the descriptors must be
                // resources there as well.
                try (InputStream in = ProxyRelayTest.class.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
        return jar;
    }
}
