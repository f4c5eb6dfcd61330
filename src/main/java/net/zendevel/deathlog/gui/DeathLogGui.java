/*
 * Shows a paged 54-slot chest of death log entries, either every entry or one target player's,
 * with cause and date filters held per viewer in static maps keyed by UUID. open builds and titles
 * the inventory, and refresh fills the top 45 slots with filtered entries and the bottom row with
 * controls. The click handler parses the page and target back out of the title and reopens through
 * open. Closing clears only the open-inventory record, so a viewer's filters are still set when
 * the log is opened again.
 */
package net.zendevel.deathlog.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.bukkit.deathlog.gui.DeathLogGUIItem;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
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
     * Viewers who currently have the log open; clicks are cancelled only for these, and drags only
     * into these inventories.
     */
    private static final Map<UUID, Inventory> openInventories = new HashMap<>();
    /**
     * A missing key means no filter. Entries are never cleared on close.
     */
    private static final Map<UUID, String> causeFilter = new HashMap<>();
    private static final Map<UUID, DateFilter> dateFilter = new HashMap<>();
    private static final int SIZE = 54;
    /**
     * 45 entries fill the top five rows; slots 45 to 53 in the sixth row hold the controls.
     */
    private static final int ITEMS_PER_PAGE = 45;

    public enum DateFilter {
        /**
         * Window lengths in milliseconds, e.g. 24 × 3,600 × 1,000 = 86,400,000.
         */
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
     * The cause filter steps through every DamageCause name in its declared order.
     */
    private static final List<String> DEATH_CAUSES = Arrays.stream(EntityDamageEvent.DamageCause.values())
            .map(Enum::name)
            .toList();

    public static void open(Player viewer, int page, UUID target, String targetName) {
        // The shown page is 1-based, and onInventoryClick parses "(name | page)" back out of this
        // title, so both must change together.
        Inventory inv = Bukkit.createInventory(null, SIZE, String.format("§4☠ Death Logs §8(%s | %d)", targetName, page + 1));
        refresh(inv, viewer, page, target, targetName);
        viewer.openInventory(inv);
        // The viewer is recorded only after openInventory, because opening fires a close event for
        // any previous view, and onClose would otherwise remove the new record.
        openInventories.put(viewer.getUniqueId(), inv);
    }

    private static void refresh(Inventory inv, Player viewer, int page, UUID target, String targetName) {
        DeathLogManager manager = DeathAnnouncer.getInstance().getDeathLogManager();
        // A null target shows every log.
        List<DeathLogEntry> logs = (target == null) ?
                manager.getLogs() :
                manager.getLogsByPlayer(target);

        UUID uuid = viewer.getUniqueId();
        String filter = causeFilter.get(uuid);
        DateFilter df = dateFilter.get(uuid);
        long now = System.currentTimeMillis();

        // Causes match case-insensitively, and entries with a null cause drop out while a cause
        // filter is set. The date filter keeps entries at most df.millis old.
        List<DeathLogEntry> filteredLogs = logs.stream()
                .filter(l -> filter == null || (l.getCause() != null && l.getCause().equalsIgnoreCase(filter)))
                .filter(l -> df == null || (now - l.getTimestamp()) <= df.millis)
                .toList();

        inv.clear();
        // E.g. page 2 gives start 90 and end min(135, size); entry i goes to slot i - start.
        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, filteredLogs.size());
        for (int i = start; i < end; i++) {
            inv.setItem(i - start, DeathLogGUIItem.create(filteredLogs.get(i)));
        }

        if (page > 0) {
            inv.setItem(45, nav(Material.ARROW, "§e⬅ Previous Page"));
        }
        // The next arrow appears only when entries remain past this page, and the click handler
        // checks that slot before advancing.
        if (end < filteredLogs.size()) {
            inv.setItem(53, nav(Material.ARROW, "§eNext Page ➡"));
        }

        inv.setItem(48, nav(Material.COMPASS, filter == null ? "§e🔍 Filter by Cause" : "§c🔍 Filter: " + filter));
        inv.setItem(50, nav(Material.CLOCK, df == null ? "§e📅 Filter by Date" : "§c📅 " + df.display));
        inv.setItem(49, nav(Material.BARRIER, "§cClose"));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (!openInventories.containsKey(player.getUniqueId())) return;

        // The click is cancelled before the title check, so items in a tracked viewer's inventory
        // can't be taken even if the title is different.
        e.setCancelled(true);
        String title = e.getView().getTitle();
        if (!title.contains("☠ Death Logs")) return;

        try {
            // The title has the form "(<target> | <page>)"; page and target are read back from it
            int currentPage = Integer.parseInt(title.substring(title.lastIndexOf("|") + 2, title.lastIndexOf(")")).trim()) - 1;
            String targetName = title.substring(title.indexOf("(") + 1, title.lastIndexOf("|")).trim();
            
            OfflinePlayer offP = Bukkit.getOfflinePlayer(targetName);
            // A name that has never played resolves to null, which makes refresh show all logs.
            UUID targetUUID = offP.hasPlayedBefore() ? offP.getUniqueId() : null;
            
            int slot = e.getRawSlot();

            if (slot == 49) {
                player.closeInventory();
            } else if (slot == 45 && currentPage > 0) {
                open(player, currentPage - 1, targetUUID, targetName);
            } else if (slot == 53 && openInventories.get(player.getUniqueId()).getItem(53) != null) {
                open(player, currentPage + 1, targetUUID, targetName);
            } else if (slot == 48) {
                cycleCause(player);
                open(player, 0, targetUUID, targetName);
            } else if (slot == 50) {
                cycleDate(player);
                open(player, 0, targetUUID, targetName);
            }
        } catch (Exception ex) {
            player.closeInventory();
        }
    }

    private static void cycleCause(Player p) {
        String current = causeFilter.get(p.getUniqueId());
        // Unknown values give indexOf -1, so the next index is 0. Stepping past the last cause
        // removes the filter, so "no filter" is part of the cycle.
        int nextIndex = (current == null) ? 0 : DEATH_CAUSES.indexOf(current) + 1;
        if (nextIndex >= DEATH_CAUSES.size()) {
            causeFilter.remove(p.getUniqueId());
        } else {
            causeFilter.put(p.getUniqueId(), DEATH_CAUSES.get(nextIndex));
        }
    }

    private static void cycleDate(Player p) {
        DateFilter current = dateFilter.get(p.getUniqueId());
        // Cycle: none → 24h → 7 days → 30 days → none.
        if (current == null) {
            dateFilter.put(p.getUniqueId(), DateFilter.values()[0]);
        } else {
            int next = current.ordinal() + 1;
            if (next >= DateFilter.values().length) {
                dateFilter.remove(p.getUniqueId());
            } else {
                dateFilter.put(p.getUniqueId(), DateFilter.values()[next]);
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (openInventories.containsValue(e.getInventory())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        openInventories.remove(e.getPlayer().getUniqueId());
    }

    /**
     * Builds a control icon with only a display name.
     */
    private static ItemStack nav(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta m = item.getItemMeta();
        m.setDisplayName(name);
        item.setItemMeta(m);
        return item;
    }
}
