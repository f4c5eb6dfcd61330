// Stand-in for the BungeeCord proxy (net.md_5.bungee.api.ProxyServer): loads a plug-in by its bungee.yml through the real PluginManager.
package standin.bungee;

import com.google.common.collect.Lists;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import org.yaml.snakeyaml.Yaml;

import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.*;
import java.util.stream.Collectors;

public class BungeeHost extends ProxyServer {
    private static final String ACK = "<<ok>>";
    private final File workDir;
    private final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private PluginManager pluginManager;
    private final Set<String> channels = new LinkedHashSet<>();
    /**
     * Only the sendMessage methods work; any other call throws UnsupportedOperationException.
     * BungeeCord's console answers for its name, permissions and commands.
     */
    private final CommandSender console = connection(CommandSender.class, (p, m, a) -> {
        if (!m.getName().startsWith("sendMessage")) throw new UnsupportedOperationException(m.getName());
        for (Object line : a[0] instanceof String[] lines ? lines : new Object[]{a[0]}) print("[console] " + text(line));
        return null;
    });
    /**
     * Every method except toString throws, where a real backend connection would report its server
     * info.
     */
    private final Server backend = connection(Server.class, (p, m, a) -> {
        if (m.getName().equals("toString")) return "backend server";
        throw new UnsupportedOperationException(m.getName());
    });
    private Process child;
    private PrintWriter childIn;
    private BufferedReader childOut;

    private BungeeHost(File workDir) {
        this.workDir = workDir;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[log] " + r.getLevel() + " " + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public static void main(String[] args) throws IOException {
        BungeeHost host = start(new File("."), new File(args[0]));
        boolean ack = Boolean.getBoolean("standin.ack");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        if (ack) System.out.println(ACK);
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("[proxy] " + e);
            }
            if (line.trim().equals("stop")) return;
            if (ack) System.out.println(ACK);
        }
        host.stop();
    }

    /**
     * Starts a proxy in workDir with the plug-in jar copied into workDir/plugins. When the system class
     * loader already holds the plug-in's main class (tests), BungeeCord's PluginClassloader would define it
     * there, so the proxy then runs in a child JVM on the same class path minus that entry.
     */
    public static BungeeHost start(File workDir, File pluginJar) throws IOException {
        BungeeHost host = new BungeeHost(workDir);
        workDir.mkdirs();
        String main;
        try (JarFile jar = new JarFile(pluginJar)) {
            Map<String, Object> description = new Yaml().load(jar.getInputStream(jar.getEntry("bungee.yml")));
            main = description.get("main").toString().replace('.', '/') + ".class";
        }
        if (ClassLoader.getSystemResource(main) == null) {
            host.load(pluginJar);
        } else {
            String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                    .filter(entry -> !holds(new File(entry), main)).collect(Collectors.joining(File.pathSeparator));
            host.child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Dstandin.ack=true", "-Dfile.encoding=UTF-8", "-cp", classPath, BungeeHost.class.getName(),
                    pluginJar.getAbsolutePath()).directory(workDir).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            host.childIn = new PrintWriter(new OutputStreamWriter(host.child.getOutputStream(), StandardCharsets.UTF_8), true);
            host.childOut = new BufferedReader(new InputStreamReader(host.child.getInputStream(), StandardCharsets.UTF_8));
            host.collect();
        }
        return host;
    }

    /** Everything printed since the start. */
    public List<String> log() {
        return log;
    }

    /** Runs one console line; returns the lines printed meanwhile. */
    public List<String> run(String line) {
        int from = log.size();
        if (child != null) {
            childIn.println(line);
            collect();
        } else {
            String[] words = line.trim().split("\\s+", 2);
            switch (words[0]) {
                // The event has no receiver here, whereas BungeeCord always names the connection
                // that receives the message.
                case "message" -> pluginManager.callEvent(new PluginMessageEvent(backend, null, "deathannouncer:proxy",
                        Base64.getDecoder().decode(words[1])));
                case "stop" -> stop();
                case "" -> { }
                default -> print("[proxy] unknown command: " + line);
            }
        }
        return new ArrayList<>(log.subList(from, log.size()));
    }

    private void load(File pluginJar) throws IOException {
        setInstance(this);
        pluginManager = new PluginManager(this);
        File plugins = getPluginsFolder();
        plugins.mkdirs();
        Files.copy(pluginJar.toPath(), plugins.toPath().resolve(pluginJar.getName()), StandardCopyOption.REPLACE_EXISTING);
        pluginManager.detectPlugins(plugins);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    @Override
    public void stop() {
        if (child != null) {
            if (child.isAlive()) run("stop");
            child.onExit().join();
            return;
        }
        // Unlike BungeeCord's shutdown, this cancels no scheduler tasks and disconnects no
        // players; it closes each plug-in's class loader instead.
        for (Plugin plugin : Lists.reverse(new ArrayList<>(pluginManager.getPlugins()))) {
            try {
                plugin.onDisable();
                ((Closeable) plugin.getClass().getClassLoader()).close();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            pluginManager.unregisterListeners(plugin);
        }
        try {
            // The real proxy exits here; the instance is cleared so a later start in this JVM can set its own.
            Field instance = ProxyServer.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void collect() {
        try {
            for (String line; (line = childOut.readLine()) != null && !line.equals(ACK); ) {
                System.out.println(line);
                log.add(line);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void print(String line) {
        System.out.println(line);
        log.add(line);
    }

    private static String text(Object message) {
        return ChatColor.stripColor(message instanceof BaseComponent[] components ? BaseComponent.toPlainText(components)
                : message instanceof BaseComponent component ? component.toPlainText() : String.valueOf(message));
    }

    private static boolean holds(File entry, String resource) {
        if (entry.isDirectory()) return new File(entry, resource).isFile();
        try (JarFile jar = new JarFile(entry)) {
            return jar.getEntry(resource) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static <T> T connection(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not used by the plug-ins this stand-in runs");
    }

    @Override public String getName() { return "BungeeCord stand-in"; }
    /**
     * This is fixed text, whereas BungeeCord reports its own build.
     */
    @Override public String getVersion() { return "1.21-R0.1"; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File(workDir, "plugins"); }
    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public void unregisterChannel(String channel) { channels.remove(channel); }
    @Override public Collection<String> getChannels() { return Collections.unmodifiableSet(channels); }
    /**
     * No player ever connects to this proxy, so the list is empty, the count is zero and both
     * lookups give null.
     */
    @Override public Collection<ProxiedPlayer> getPlayers() { return List.of(); }
    @Override public int getOnlineCount() { return 0; }
    @Override public ProxiedPlayer getPlayer(String name) { return null; }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    /**
     * The message is printed to this host's output with colour codes stripped, rather than sent to
     * each connected player and the console as BungeeCord does.
     */
    @Override public void broadcast(String message) { print("[broadcast] " + text(message)); }
    @Override public void broadcast(BaseComponent... message) { print("[broadcast] " + text(message)); }
    @Override public void broadcast(BaseComponent message) { print("[broadcast] " + text(message)); }
    /**
     * The reason is ignored; BungeeCord shows it to the players it disconnects.
     */
    @Override public void stop(String reason) { stop(); }
    /**
     * This member and each one below it throw UnsupportedOperationException, where BungeeCord
     * returns a value or acts. getScheduler is among them, so a plug-in that schedules work fails
     * here.
     */
    @Override public String getTranslation(String name, Object... args) { throw unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
    @Override public ServerInfo getServerInfo(String name) { throw unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    @Override public String getGameVersion() { throw unsupported(); }
    @Override public int getProtocolVersion() { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String n, InetSocketAddress a, String m, boolean r) { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String n, SocketAddress a, String m, boolean r) { throw unsupported(); }
    @Override public TaskScheduler getScheduler() { throw unsupported(); }
    @Override public Collection<String> getDisabledCommands() { throw unsupported(); }
    @Override public ProxyConfig getConfig() { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }
    @Override public Unsafe unsafe() { throw unsupported(); }
}
