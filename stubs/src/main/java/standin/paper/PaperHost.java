// Stand-in for a Paper server: loads one plug-in by its plugin.yml, drives it with console lines and prints
// what the console and each player receive.
package standin.paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public final class PaperHost implements Server {
    private static final String MINECRAFT = "1.21.4";

    private final File serverDir;
    private final List<String> output = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Scheduler scheduler = new Scheduler(logger);
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final CommandMap commandMap = new CommandMap();
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    // By lower-case name: who is online (in join order), who ever joined, and the operators.
    private final Map<String, Player> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Player> known = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final CommandSender console = new Console();

    private PaperHost(File serverDir) {
        this.serverDir = serverDir;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = new SimpleFormatter().formatMessage(record);
                lines("[console] ", record.getLevel() == Level.INFO ? message : "[" + record.getLevel() + "] " + message);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    lines("[console] ", trace.toString().stripTrailing());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        worlds.put("world", new World("world", Biome.PLAINS));
        worlds.put("world_nether", new World("world_nether", Biome.NETHER_WASTES));
        worlds.put("world_the_end", new World("world_the_end", Biome.THE_END));
    }

    // java -cp deathannouncer-stubs-VERSION-hosts.jar standin.paper.PaperHost PLUGIN.jar [--no-placeholderapi]
    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, PaperHost.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(args[0] + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        PaperHost host = start(new File("").getAbsoluteFile(), !Arrays.asList(args).contains("--no-placeholderapi"), description, loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) host.run(line);
        }
        host.stop();
        System.exit(0);
    }

    // In-process start: the plug-in and its plugin.yml come from the context class loader.
    public static PaperHost start(File serverDir, boolean withPlaceholderApi) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            return start(serverDir, withPlaceholderApi, new PluginDescriptionFile(in), loader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static PaperHost start(File serverDir, boolean withPlaceholderApi, PluginDescriptionFile description, ClassLoader loader) {
        PaperHost host = new PaperHost(serverDir);
        Bukkit.setServer(host);
        host.scheduler.start();
        host.scheduler.call(() -> {
            if (withPlaceholderApi) host.enable(new PluginDescriptionFile("PlaceholderAPI", "2.11.6", PlaceholderAPIPlugin.class.getName()), PaperHost.class.getClassLoader());
            host.enable(description, loader);
            return 0;
        });
        return host;
    }

    private void enable(PluginDescriptionFile description, ClassLoader loader) {
        try {
            Plugin plugin = pluginManager.loadPlugin(description, new File(serverDir, "plugins/" + description.getName()), loader);
            plugins.add(plugin);
            pluginManager.enablePlugin(plugin);
        } catch (ReflectiveOperationException | LinkageError e) {
            logger.log(Level.SEVERE, "Could not load " + description.getFullName(), e);
        }
    }

    // Runs one console line on the server thread as main does; returns the lines printed meanwhile.
    public List<String> run(String line) {
        int from;
        synchronized (output) {
            from = output.size();
        }
        if (line.trim().equals("stop")) stop();
        else scheduler.call(() -> handle(line.stripLeading()));
        synchronized (output) {
            return new ArrayList<>(output.subList(from, output.size()));
        }
    }

    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    // Disables the plug-ins, last loaded first, and ends the server's threads; a second call does nothing.
    public void stop() {
        if (!scheduler.isRunning()) return;
        // Players stay online and no quit event fires, unlike Paper's shutdown, which kicks each
        // player first.
        scheduler.call(() -> {
            for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
            return 0;
        });
        scheduler.stop();
    }

    // Returns how many ticks to let pass before the line counts as done.
    private long handle(String line) {
        String[] w = line.split(" ", 3);
        try {
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "quit" -> quit(player(w[1]));
                case "op" -> {
                    ops.add(w[1].toLowerCase(Locale.ROOT));
                    Player p = known.get(w[1].toLowerCase(Locale.ROOT));
                    if (p != null) p.setOp(true);
                    console.sendMessage("Made " + w[1] + " a server operator");
                }
                case "tab" -> {
                    List<String> completions = commandMap.tabComplete(player(w[1]), w[2].startsWith("/") ? w[2].substring(1) : w[2]);
                    print("[tab] " + (completions == null ? "" : String.join(", ", completions)));
                }
                case "give" -> give(player(w[1]), w[2].split(" ", 3));
                case "tp" -> {
                    String[] a = w[2].split(" ");
                    World world = getWorld(a[0]);
                    if (world == null) throw new IllegalArgumentException("No world: " + a[0]);
                    player(w[1]).teleport(new Location(world, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
                }
                case "fall" -> {
                    Player p = player(w[1]);
                    float blocks = Float.parseFloat(w[2]);
                    p.setFallDistance(blocks);
                    if (blocks > 3) damage(p, new EntityDamageEvent(p, DamageCause.FALL, blocks - 3));
                    p.setFallDistance(0);
                }
                case "hit" -> hit(line.trim().split(" ", 5));
                case "click" -> {
                    String[] a = line.trim().split(" ");
                    pluginManager.callEvent(new InventoryClickEvent(player(a[1]).getOpenInventory(), Integer.parseInt(a[2]), a.length > 3 && a[3].equals("right")));
                }
                case "drag" -> pluginManager.callEvent(new InventoryDragEvent(player(w[1]).getOpenInventory()));
                case "close" -> player(w[1]).closeInventory();
                case "vanish" -> {
                    // As vanish plug-ins mark hidden players; no such plug-in is loaded here, so the value has no owner.
                    Player p = player(w[1]);
                    if (p.getMetadata("vanished").stream().anyMatch(MetadataValue::asBoolean)) p.removeMetadata("vanished", null);
                    else p.setMetadata("vanished", new FixedMetadataValue(null, true));
                }
                case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(getOfflinePlayer(w[1]), w.length > 2 ? w[2] : ""));
                case "wait" -> {
                    return Long.parseLong(w[1]);
                }
                default -> {
                    int colon = line.indexOf(": ");
                    if (colon > 0 && !line.substring(0, colon).contains(" ")) chat(player(line.substring(0, colon)), line.substring(colon + 2));
                    else command(console, line.trim().startsWith("/") ? line.trim().substring(1) : line.trim());
                }
            }
        } catch (RuntimeException e) {
            print("[console] Could not run '" + line + "': " + e);
        }
        return 0;
    }

    private Player player(String name) {
        Player p = getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("No player was found: " + name);
        return p;
    }

    private void join(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (online.containsKey(key)) return;
        // Only PlayerJoinEvent fires here. Paper also fires the pre-login and login events first,
        // and those can refuse the player.
        Player p = known.computeIfAbsent(key, k -> new Player(name, offlineId(name), spawn(), true, (kind, payload) -> show(name, kind, payload)));
        p.setOp(ops.contains(key));
        online.put(key, p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        // This fixed text goes out whatever the listeners set as the event's join message. Paper
        // broadcasts the message the event ends with, or nothing if a listener cleared it.
        broadcast("§e" + p.getName() + " joined the game");
    }

    private void quit(Player p) {
        if (!p.getOpenInventory().getTitle().equals("Crafting")) p.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getName().toLowerCase(Locale.ROOT));
        // Likewise, this fixed text ignores any quit message that the listeners set on the event.
        broadcast("§e" + p.getName() + " left the game");
    }

    private void chat(Player p, String text) {
        if (text.startsWith("/")) command(p, text.substring(1));
        else broadcast("<" + p.getName() + "> " + text);
    }

    private void command(CommandSender sender, String commandLine) {
        try {
            if (!commandMap.dispatch(sender, commandLine)) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } catch (Throwable e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' for " + sender.getName(), e);
        }
    }

    // give NAME MATERIAL [hand|offhand|head|chest|legs|feet|0-35] [display name]
    private void give(Player p, String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[0].toUpperCase(Locale.ROOT)));
        String rest = a.length > 1 ? a[1] + (a.length > 2 ? " " + a[2] : "") : "";
        String slot = rest.split(" ")[0];
        int index = switch (slot) {
            case "hand" -> 0;
            case "offhand" -> 40;
            case "feet" -> 36;
            case "legs" -> 37;
            case "chest" -> 38;
            case "head" -> 39;
            default -> slot.matches("\\d+") ? Integer.parseInt(slot) : -1;
        };
        String name = index < 0 ? rest : rest.substring(slot.length()).trim();
        if (!name.isEmpty()) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            item.setItemMeta(meta);
        }
        if (index < 0) p.getInventory().addItem(item);
        else p.getInventory().setItem(index, item);
    }

    // hit VICTIM AMOUNT CAUSE [by PLAYER|ENTITY_TYPE[:custom name]] [arrow]
    private void hit(String[] a) {
        Player victim = player(a[1]);
        String rest = a.length > 4 ? a[4].trim() : "";
        boolean arrow = rest.equals("arrow") || rest.endsWith(" arrow");
        if (arrow) rest = rest.substring(0, rest.length() - 5).trim();
        LivingEntity attacker = null;
        if (rest.startsWith("by ")) {
            String spec = rest.substring(3).trim();
            attacker = getPlayerExact(spec);
            if (attacker == null) {
                String[] type = spec.split(":", 2);
                Location at = victim.getLocation();
                attacker = new LivingEntity(EntityType.valueOf(type[0].toUpperCase(Locale.ROOT)), UUID.randomUUID(), new Location(at.getWorld(), at.getX() + 1, at.getY(), at.getZ()));
                if (type.length > 1) attacker.setCustomName(type[1]);
            }
        }
        Entity damager = attacker;
        if (arrow) {
            Projectile shot = new Arrow(attacker != null ? attacker.getLocation() : victim.getLocation(), attacker);
            ProjectileLaunchEvent launch = new ProjectileLaunchEvent(shot);
            pluginManager.callEvent(launch);
            if (launch.isCancelled()) return;
            damager = shot;
        }
        DamageCause cause = DamageCause.valueOf(a[3].toUpperCase(Locale.ROOT));
        double amount = Double.parseDouble(a[2]);
        damage(victim, damager == null ? new EntityDamageEvent(victim, cause, amount) : new EntityDamageByEntityEvent(damager, victim, cause, amount));
    }

    /**
     * Hits land back to back with no invulnerability window, whereas Minecraft ignores a new hit
     * for a short time unless it deals more damage than the last one.
     */
    private void damage(Player victim, EntityDamageEvent event) {
        if (!victim.isValid()) return;
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        victim.setLastDamageCause(event);
        Entity source = event instanceof EntityDamageByEntityEvent byEntity ? byEntity.getDamager() : null;
        if (source instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter) source = shooter;
        // The killer stays set from the last player hit until death, whereas Minecraft credits a
        // player only if they hit within the last few seconds.
        if (source instanceof Player killer && killer != victim) victim.setKiller(killer);
        victim.setHealth(Math.max(0, victim.getHealth() - event.getFinalDamage()));
        if (victim.getHealth() > 0) return;
        PlayerInventory inventory = victim.getInventory();
        int totem = inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING ? 0
                : inventory.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING ? 40 : -1;
        if (totem >= 0) {
            EntityResurrectEvent resurrect = new EntityResurrectEvent(victim);
            pluginManager.callEvent(resurrect);
            if (!resurrect.isCancelled()) {
                inventory.setItem(totem, null);
                // Only health is restored, to 1. Minecraft also grants regeneration, absorption
                // and fire resistance when a totem is used.
                victim.setHealth(1);
                return;
            }
        }
        die(victim, source);
    }

    private void die(Player victim, Entity source) {
        PlayerInventory inventory = victim.getInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) drops.add(inventory.getItem(i));
        }
        PlayerDeathEvent event = new PlayerDeathEvent(victim, drops, deathMessage(victim, source));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            victim.setHealth(20);
            return;
        }
        if (event.getDeathMessage() != null) broadcast(event.getDeathMessage());
        if (event.getDeathSound() != null) {
            for (Player p : getOnlinePlayers()) {
                if (p.getWorld() == victim.getWorld()) p.playSound(victim.getLocation(), event.getDeathSound(), 1, 1);
            }
        }
        if (!victim.getOpenInventory().getTitle().equals("Crafting")) victim.closeInventory();
        for (ItemStack drop : event.getDrops()) victim.getWorld().dropItemNaturally(victim.getLocation(), drop);
        inventory.clear();
        victim.incrementStatistic(Statistic.DEATHS);
        if (victim.getKiller() != null) victim.getKiller().incrementStatistic(Statistic.PLAYER_KILLS);
        // The player is revived and moved to the overworld spawn at once. A real server keeps them
        // dead until the client asks to respawn.
        victim.setHealth(20);
        victim.setKiller(null);
        victim.teleport(spawn());
    }

    private static String deathMessage(Player victim, Entity source) {
        String by = source == null ? null
                : source instanceof Player p ? p.getName()
                : source.getCustomName() != null ? source.getCustomName() : Text.translate(source.getType().name().toLowerCase(Locale.ROOT));
        String using = "";
        if (source instanceof Player p) {
            ItemMeta held = p.getInventory().getItemInMainHand().getItemMeta();
            if (held != null && held.hasDisplayName()) using = " using [" + held.getDisplayName() + "]";
        }
        EntityDamageEvent last = victim.getLastDamageCause();
        // Only these causes have their own English text; every other cause, and a victim who was
        // never damaged, gives " died". Minecraft has a translated message for each kind of death.
        return victim.getName() + switch (last == null ? DamageCause.CUSTOM : last.getCause()) {
            case ENTITY_ATTACK, ENTITY_SWEEP_ATTACK -> by != null ? " was slain by " + by + using : " died";
            case PROJECTILE -> by != null ? " was shot by " + by + using : " was shot";
            case BLOCK_EXPLOSION, ENTITY_EXPLOSION -> by != null ? " was blown up by " + by + using : " blew up";
            case FALL -> " fell from a high place";
            case DROWNING -> " drowned";
            case LAVA -> " tried to swim in lava";
            case FIRE -> " went up in flames";
            case FIRE_TICK -> " burned to death";
            case VOID -> " fell out of the world";
            default -> " died";
        };
    }

    private void broadcast(String message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
    }

    private Location spawn() {
        return worlds.get("world").getSpawnLocation();
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // A player's client: "[NAME] kind: text", an opened inventory followed by its filled slots.
    private void show(String name, String kind, Object payload) {
        if (payload == null) {
            print("[" + name + "] " + kind);
        } else if (payload instanceof InventoryView view) {
            print("[" + name + "] " + kind + ": " + view.getTitle());
            Inventory top = view.getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack item = top.getItem(i);
                if (item == null) continue;
                ItemMeta meta = item.getItemMeta();
                print("[" + name + "]   slot " + i + ": " + item.getType()
                        + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "")
                        + (meta != null && meta.hasLore() ? " [" + String.join(" | ", meta.getLore()) + "]" : ""));
            }
        } else {
            lines("[" + name + "] " + kind + ": ", Text.of(payload));
        }
    }

    private void lines(String prefix, String text) {
        for (String line : text.split("\n", -1)) print(prefix + line);
    }

    private void print(String line) {
        line = Text.strip(line);
        synchronized (output) {
            output.add(line);
            System.out.println(line);
        }
    }

    private final class Console implements CommandSender {
        @Override public void sendMessage(String message) { lines("[console] ", message); }
        @Override public void sendMessage(Component message) { lines("[console] ", Text.of(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public Spigot spigot() { return components -> lines("[console] ", Text.of(components)); }
    }

    @Override public String getName() { return "Paper"; }
    /**
     * These are fixed texts, whereas a real Paper server reports its own build here.
     */
    @Override public String getVersion() { return "git-Paper-standin (MC: " + MINECRAFT + ")"; }
    @Override public String getBukkitVersion() { return MINECRAFT + "-R0.1-SNAPSHOT"; }
    /**
     * This is always offline mode, so player ids come from offlineId; a real server reads the mode
     * from its settings.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public Messenger getMessenger() { return messenger; }
    @Override public CommandMap getCommandMap() { return commandMap; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public AsyncScheduler getAsyncScheduler() { return scheduler.asyncScheduler; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduler.regionScheduler; }
    @Override public CommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }
    @Override public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(owner, size, title); }
    @Override public boolean isOwnedByCurrentRegion(Entity entity) { return scheduler.isOwnedByCurrentThread(); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase(Locale.ROOT));
    }

    // An exact name first, else the first online player whose name starts with it.
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        // The first match in join order wins. Bukkit instead picks the matching online name
        // closest in length to the given text.
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return p;
        }
        return null;
    }

    // Offline mode: a name's id is derived from the name.
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = known.get(name.toLowerCase(Locale.ROOT));
        return p != null ? p : new Player(name, offlineId(name), spawn(), false, (kind, payload) -> { });
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : known.values()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return new Player(null, id, spawn(), false, (kind, payload) -> { });
    }

    @Override
    public int broadcast(Component message) {
        Collection<? extends Player> players = getOnlinePlayers();
        for (Player p : players) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }
}
