/*
 * Shows a paged, filterable chest view of death log entries and reacts to clicks in it. The view
 * lists either every entry or one player's entries. open builds a 54-slot inventory whose title
 * carries the target label and the 1-based page, and refresh fills it from the log manager. The
 * click handler parses that title back to learn which page and target to act on. Cause and date
 * filters are kept per viewer in static maps, so they persist across pages and reopenings until
 * they are cycled back to none. Clicking an entry either teleports the viewer or hands off to
 * DeathLogInventoryGui.
 */
package net.zendevel.bukkit.deathlog.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeathLogGui implements Listener {

    /**
     * Records which viewers have this view open. The click handler ignores players who are not in
     * it, and an entry is removed whenever its viewer closes any inventory.
     */
    private static final Map<UUID, Inventory> openInventories = new HashMap<>();
    /**
     * Selected damage cause name per viewer; when absent, no cause filter applies.
     */
    private static final Map<UUID, String> causeFilter = new HashMap<>();
    /**
     * Selected time window per viewer; when absent, no date filter applies.
     */
    private static final Map<UUID, DateFilter> dateFilter = new HashMap<>();

    /**
     * Six rows: slots 0–44 hold entries, and the bottom row holds controls at 45, 48, 49, 50 and
     * 53.
     */
    private static final int SIZE = 54;
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * Time windows cycled by the clock button. millis is the window length, e.g. 86,400,000 = 24 ×
     * 60 × 60 × 1000.
     */
    public enum DateFilter {
        LAST_24_HOURS(86_400_000L, "Last 24h"),
        LAST_7_DAYS(604_800_000L, "Last 7 days"),
        LAST_30_DAYS(2_592_000_000L, "Last 30 days");

        public final long millis;
        public final String display;

        DateFilter(long millis, String display) {
            this.millis = millis;
            this.display = display;
        }
    }

    /**
     * Every damage cause name in enum order. cycleCause steps through this list, and the filter
     * keeps entries whose cause equals the chosen name, ignoring case.
     */
    private static final List<String> DEATH_CAUSES = Arrays.stream(EntityDamageEvent.DamageCause.values())
            .map(Enum::name)
            .toList();

    public static void open(Player viewer, int page, UUID target, String targetName) {
        Inventory inv = Bukkit.createInventory(
                null,
                SIZE,
                String.format("§4☠ Death Logs §8(%s | %d)", targetName, page + 1)
        );

        refresh(inv, viewer, page, target, targetName);
        viewer.openInventory(inv);
        // Stored after openInventory because opening replaces the viewer's current view and fires
        // a close event, whose handler removes this viewer's entry; putting it first would lose
        // the new one.
        openInventories.put(viewer.getUniqueId(), inv);
    }

    /**
     * Rebuilds the contents for one page. A null target lists every log; otherwise only that
     * player's logs are listed. An entry is kept when it passes the viewer's cause filter (an
     * entry with no cause fails an active one) and date filter (its age, now − timestamp, is no
     * greater than the window).
     */
    private static void refresh(Inventory inv, Player viewer, int page, UUID target, String targetName) {
        final DeathLogManager manager = DeathAnnouncer.getInstance().getDeathLogManager();
        final List<DeathLogEntry> logs = target == null
                ? manager.getLogs()
                : manager.getLogsByPlayer(target);

        final UUID uuid = viewer.getUniqueId();
        final String filter = causeFilter.get(uuid);
        final DateFilter df = dateFilter.get(uuid);
        final long now = System.currentTimeMillis();

        final List<DeathLogEntry> filteredLogs = logs.stream()
                .filter(l -> filter == null || (l.getCause() != null && l.getCause().equalsIgnoreCase(filter)))
                .filter(l -> df == null || (now - l.getTimestamp() <= df.millis))
                .toList();

        inv.clear();

        // Example: page 2 with 100 filtered entries gives start 90 and end min(135, 100) = 100, so
        // entries 90–99 land in slots 0–9 and no Next arrow is shown. A page past the end leaves
        // start ≥ end and draws no entries.
        final int start = page * ITEMS_PER_PAGE;
        final int end = Math.min(start + ITEMS_PER_PAGE, filteredLogs.size());

        for (int i = start; i < end; i++) {
            inv.setItem(i - start, DeathLogGUIItem.create(filteredLogs.get(i)));
        }

        if (page > 0) {
            inv.setItem(45, nav(Material.ARROW, "§e⬅ Previous Page"));
        }

        // Next is offered only when entries remain beyond this page.
        if (end < filteredLogs.size()) {
            inv.setItem(53, nav(Material.ARROW, "§eNext Page ➡"));
        }

        inv.setItem(48, nav(
                Material.COMPASS,
                filter == null ? "§e🔍 Filter by Cause" : "§c🔍 Filter: " + filter
        ));

        inv.setItem(50, nav(
                Material.CLOCK,
                df == null ? "§e📅 Filter by Date" : "§c📅 " + df.display
        ));

        inv.setItem(49, nav(Material.BARRIER, "§cClose"));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (!openInventories.containsKey(player.getUniqueId())) return;

        // Cancelled before anything else, so no item can be taken from or placed into the view
        // while the viewer is registered.
        e.setCancelled(true);

        final String title = e.getView().getTitle();
        if (!title.contains("☠ Death Logs")) return;

        try {
            // Page and target name are read back from the "(name | page)" part of the title
            int currentPage = Integer.parseInt(title.substring(title.lastIndexOf("|") + 2, title.lastIndexOf(")")).trim()) - 1;
            String targetName = title.substring(title.indexOf("(") + 1, title.lastIndexOf("|")).trim();
            OfflinePlayer offP = Bukkit.getOfflinePlayer(targetName);
            // A name that has never joined resolves to a null UUID, which means all logs, as with
            // the "all" label.
            UUID targetUUID = offP.hasPlayedBefore() ? offP.getUniqueId() : null;

            // Raw slots 0–53 are the top inventory. The player's own inventory starts at 54, so
            // clicks there match no branch.
            final int slot = e.getRawSlot();

            if (slot == 49) {
                player.closeInventory();
            } else if (slot == 45 && currentPage > 0) {
                open(player, currentPage - 1, targetUUID, targetName);
            } else if (slot == 53) {
                open(player, currentPage + 1, targetUUID, targetName);
            } else if (slot == 48) {
                cycleCause(player);
                open(player, 0, targetUUID, targetName);
            } else if (slot == 50) {
                cycleDate(player);
                open(player, 0, targetUUID, targetName);
            } else if (slot >= 0 && slot < ITEMS_PER_PAGE) {

                // Rebuilds the same filtered list refresh drew, so page × 45 + slot points at the
                // entry in the clicked slot, e.g. page 1, slot 3 → index 48. An empty slot past
                // the end gives an index ≥ size and does nothing.
                final DeathLogManager manager = DeathAnnouncer.getInstance().getDeathLogManager();
                final List<DeathLogEntry> logs = targetUUID == null
                        ? manager.getLogs()
                        : manager.getLogsByPlayer(targetUUID);

                final String filter = causeFilter.get(player.getUniqueId());
                final DateFilter df = dateFilter.get(player.getUniqueId());
                final long now = System.currentTimeMillis();

                final List<DeathLogEntry> filteredLogs = logs.stream()
                        .filter(l -> filter == null || (l.getCause() != null && l.getCause().equalsIgnoreCase(filter)))
                        .filter(l -> df == null || (now - l.getTimestamp() <= df.millis))
                        .toList();

                final int clickedIndex = currentPage * ITEMS_PER_PAGE + slot;

                if (clickedIndex < filteredLogs.size()) {
                    final DeathLogEntry clickedEntry = filteredLogs.get(clickedIndex);

                    // A right click teleports; any other click opens the saved inventory, which
                    // requires recorded inventory data.
                    if (e.isRightClick()) {
                        handleTeleport(player, clickedEntry);
                    } else {

                        if (clickedEntry.getInventoryData() != null) {
                            DeathLogInventoryGui.open(player, clickedEntry, currentPage, targetName);
                        } else {
                            player.sendMessage("§cThis death has no recorded inventory data.");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a title whose page part does not parse as a number, closes the
            // view.
            player.closeInventory();
        }
    }

    /**
     * Requires the teleport permission and a loaded world named by the entry. The target is the
     * block centre (+0.5 on X and Z), raised by 0.1 on Y. The asynchronous teleport reports its
     * outcome in a callback. Where the server lacks that method, the NoSuchMethodError falls back
     * to a plain synchronous teleport, which sends no message.
     */
    private static void handleTeleport(Player player, DeathLogEntry entry) {
        if (!player.hasPermission("deathannouncer.teleport")) {
            player.sendMessage("§cYou do not have permission to teleport to death locations.");
            return;
        }

        final World world = Bukkit.getWorld(entry.getWorld());
        if (world == null) {
            player.sendMessage("§cCannot teleport: World '§e" + entry.getWorld() + "§c' is not loaded or does not exist.");
            return;
        }

        final Location loc = new Location(world, entry.getX() + 0.5, entry.getY() + 0.1, entry.getZ() + 0.5);
        player.closeInventory();

        try {
            player.teleportAsync(loc).thenAccept(success -> {
                if (success) {
                    player.sendMessage(String.format(
                            "§a§l✔ §aTeleported to death location of §e%s §a[§f%s, %d, %d, %d§a].",
                            entry.getVictimName(),
                            entry.getWorld(),
                            entry.getX(), entry.getY(), entry.getZ()
                    ));
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                } else {
                    player.sendMessage("§cFailed to teleport to the destination.");
                }
            });
        } catch (NoSuchMethodError e) {
            player.teleport(loc);
        }
    }

    /**
     * Steps none → first cause → … → last cause → none. Example: at the last cause, indexOf + 1
     * equals the list size, so the filter is removed.
     */
    private static void cycleCause(Player p) {
        final String current = causeFilter.get(p.getUniqueId());
        final int nextIndex = (current == null) ? 0 : DEATH_CAUSES.indexOf(current) + 1;

        if (nextIndex >= DEATH_CAUSES.size()) {
            causeFilter.remove(p.getUniqueId());
        } else {
            causeFilter.put(p.getUniqueId(), DEATH_CAUSES.get(nextIndex));
        }
    }

    /**
     * Steps none → 24h → 7 days → 30 days → none, following enum order.
     */
    private static void cycleDate(Player p) {
        final DateFilter current = dateFilter.get(p.getUniqueId());

        if (current == null) {
            dateFilter.put(p.getUniqueId(), DateFilter.values()[0]);
        } else {
            final int next = current.ordinal() + 1;
            if (next >= DateFilter.values().length) {
                dateFilter.remove(p.getUniqueId());
            } else {
                dateFilter.put(p.getUniqueId(), DateFilter.values()[next]);
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        // Matched by the stored inventory object rather than by viewer, cancelling any drag across
        // one of these views.
        if (openInventories.containsValue(e.getInventory())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Removes the viewer on every close, whatever the inventory was, so the click handler
        // stops intercepting that player. The filter maps are kept.
        openInventories.remove(e.getPlayer().getUniqueId());
    }

    /**
     * Builds a control item with only a display name; it assumes the material has item meta.
     */
    private static ItemStack nav(Material mat, String name) {
        final ItemStack item = new ItemStack(mat);
        final ItemMeta m = item.getItemMeta();
        m.setDisplayName(name);
        item.setItemMeta(m);
        return item;
    }
}
