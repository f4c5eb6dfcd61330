// Stand-in for the Velocity proxy: loads a plug-in by its velocity-plugin.json, builds it with Guice and drives it from console lines.
package standin.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;

/**
 * Reads the main class and id from the jar's velocity-plugin.json, builds that class with Guice
 * (this host bound as ProxyServer, plus an SLF4J logger), registers it as a listener and fires
 * ProxyInitializeEvent. Each console line passed to run then adds a player, sends Base64-decoded
 * bytes as a plugin message on the first registered channel, or stops, and every printed line is
 * also kept in the log.
 */
public class VelocityHost implements ProxyServer, EventManager, ChannelRegistrar {
    private final List<String> log = new ArrayList<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Set<ChannelIdentifier> channels = new LinkedHashSet<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final ConsoleCommandSource console = new ConsoleCommandSource() {
        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }
    };
    private URLClassLoader loader;

    public static void main(String[] args) throws Exception {
        VelocityHost host = start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("[proxy] " + e);
            }
            if (line.trim().equals("stop")) return;
        }
        host.stop();
    }

    /** Loads the plug-in jar (its classes through a class loader over it), builds its main class and initializes it. */
    public static VelocityHost start(File pluginJar) throws Exception {
        VelocityHost host = new VelocityHost();
        JsonObject description;
        try (JarFile jar = new JarFile(pluginJar)) {
            description = JsonParser.parseReader(new InputStreamReader(jar.getInputStream(jar.getEntry("velocity-plugin.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        host.loader = new URLClassLoader(new URL[]{pluginJar.toURI().toURL()}, VelocityHost.class.getClassLoader());
        Class<?> main = host.loader.loadClass(description.get("main").getAsString());
        Logger logger = LoggerFactory.getLogger(description.get("id").getAsString());
        Object plugin = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ProxyServer.class).toInstance(host);
                bind(Logger.class).toInstance(logger);
            }
        }).getInstance(main);
        host.register(plugin, plugin);
        host.fire(new ProxyInitializeEvent());
        return host;
    }

    /** Everything printed since the start. */
    public List<String> log() {
        return log;
    }

    /** Runs one console line; returns the lines printed meanwhile. */
    public List<String> run(String line) {
        int from = log.size();
        String[] words = line.trim().split("\\s+", 2);
        switch (words[0]) {
            case "join" -> {
                String name = words[1];
                players.put(name, new Player() {
                    @Override
                    public void sendMessage(Component message) {
                        print("[" + name + "] chat: " + plain(message));
                    }
                });
                print("[proxy] " + name + " joined");
            }
            case "message" -> {
                if (channels.isEmpty()) {
                    print("[proxy] no channel registered, message dropped");
                } else {
                    PluginMessageEvent event = new PluginMessageEvent(new ServerConnection() { },
                            channels.iterator().next(), Base64.getDecoder().decode(words[1]));
                    fire(event);
                    if (event.getResult().isAllowed()) print("[proxy] plugin message forwarded to the client");
                }
            }
            case "stop" -> stop();
            case "" -> { }
            default -> print("[proxy] unknown command: " + line);
        }
        return new ArrayList<>(log.subList(from, log.size()));
    }

    public void stop() {
        listeners.clear();
        try {
            loader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Calls every registered listener's @Subscribe method whose parameter takes this event. */
    public void fire(Object event) {
        // Listeners run on the calling thread before fire returns, unlike Velocity, whose fire
        // dispatches asynchronously and returns a future.
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    print("[proxy] error in " + method + ": " + (e.getCause() != null ? e.getCause() : e));
                    (e.getCause() != null ? e.getCause() : e).printStackTrace();
                }
            }
        }
    }

    private void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    private static String plain(Component component) {
        StringBuilder text = new StringBuilder();
        ComponentFlattener.basic().flatten(component, text::append);
        return text.toString().replaceAll("§.", "");
    }

    /**
     * The plugin argument is ignored in this stub, so any object is accepted, unlike Velocity,
     * which rejects an owner that is not a loaded plug-in instance.
     */
    @Override public void register(Object plugin, Object listener) { listeners.add(listener); }
    @Override public void register(ChannelIdentifier... identifiers) { channels.addAll(Arrays.asList(identifiers)); }
    @Override public Collection<Player> getAllPlayers() { return Collections.unmodifiableCollection(players.values()); }
    @Override public ConsoleCommandSource getConsoleCommandSource() { return console; }
    @Override public EventManager getEventManager() { return this; }
    @Override public ChannelRegistrar getChannelRegistrar() { return this; }
}
