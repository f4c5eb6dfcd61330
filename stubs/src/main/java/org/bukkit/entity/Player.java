// Stand-in for the Paper API (org.bukkit.entity.Player): a player's state in memory; what the client
// would receive goes to the host's client callback as (kind, payload).
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final boolean playedBefore;
    private final BiConsumer<String, Object> client;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView crafting = new InventoryView(this, new Inventory(null, 5, "Crafting"));
    private volatile InventoryView view = crafting;
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private volatile boolean op;

    public Player(String name, UUID id, Location location, boolean playedBefore, BiConsumer<String, Object> client) {
        super(id, location);
        this.name = name;
        this.playedBefore = playedBefore;
        this.client = client;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isOnline() { return name != null && Bukkit.getPlayerExact(name) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isValid() { return isOnline(); }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Only the op flag decides; Bukkit also checks granted permissions and their defaults.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    /**
     * Always 0; Paper measures latency.
     */
    public int getPing() { return 0; }

    public synchronized int getStatistic(Statistic statistic) { return statistics.getOrDefault(statistic, 0); }
    public synchronized void incrementStatistic(Statistic statistic) { statistics.merge(statistic, 1, Integer::sum); }

    @Override public void sendMessage(String message) { client.accept("chat", message); }
    @Override public void sendMessage(Component message) { client.accept("chat", message); }
    @Override public void sendActionBar(Component message) { client.accept("actionbar", message); }
    @Override public void showTitle(Title title) { client.accept("title", title); }
    @Override public void showBossBar(BossBar bar) { client.accept("bossbar shown", bar); }
    @Override public void hideBossBar(BossBar bar) { client.accept("bossbar hidden", bar); }
    @Override public Spigot spigot() { return components -> client.accept("chat", components); }
    /**
     * Location, volume and pitch are dropped; only the sound reaches the client callback.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { client.accept("sound", sound); }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send on unregistered channel '" + channel + "'");
        }
        client.accept("plugin message " + channel, message);
    }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired here, so teleport never fails, unlike Bukkit.
        super.teleport(to);
        client.accept("teleport", to);
        return true;
    }

    public PlayerInventory getInventory() { return inventory; }
    @Override public EntityEquipment getEquipment() { return inventory; }
    public InventoryView getOpenInventory() { return view; }

    // Opening over another open inventory closes that one first, as the server does.
    public InventoryView openInventory(Inventory top) {
        if (view != crafting) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view = new InventoryView(this, top);
        client.accept("inventory opened", view);
        return view;
    }

    public void closeInventory() {
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view = crafting;
        client.accept("inventory closed", null);
    }
}
