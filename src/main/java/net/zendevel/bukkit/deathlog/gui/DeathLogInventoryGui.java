/*
 * Shows the inventory saved with one death entry and lets a permitted viewer give it back to the
 * victim. open deserializes the stored data into a 54-slot view: main storage in slots 0–35, a
 * glass divider in 36–44, armor in 45–48, the restore button at 49, the off-hand at 50 and a back
 * arrow at 53. It also records where the back arrow should return. Restoring takes two clicks
 * within five seconds: the first swaps in a confirm button and schedules a reset, and the second
 * copies the view's items and hands them to the victim on a scheduler task. Views are recognized
 * by their title prefix, which also carries the victim's name.
 */
package net.zendevel.bukkit.deathlog.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zendevel.DeathAnnouncer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.utils.InventorySerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class DeathLogInventoryGui implements Listener {

    /**
     * Starts every title this class creates. The listeners match views by it, and the victim name
     * is recovered by removing it.
     */
    private static final String TITLE_PREFIX = "§8Inventory: §c";
    /**
     * Allowed gap between the first and the confirming restore click. The 100-tick reset delay
     * below equals it at 20 ticks per second.
     */
    private static final long CONFIRMATION_TIMEOUT_MS = 5000L;

    // Time of the first restore click per admin, used for the click-again confirmation
    private static final Map<UUID, Long> confirmTimestamps = new ConcurrentHashMap<>();
    // Page and target label of the log list each viewer came from, reopened by the back button
    private static final Map<UUID, Map.Entry<Integer, String>> returnViews = new ConcurrentHashMap<>();

    /**
     * Sends a message and opens nothing when the data cannot be deserialized. Storage items beyond
     * index 35 and armor beyond four pieces are not shown. A null armor array leaves slots 45–48
     * empty, while empty armor or off-hand slots get a barrier placeholder.
     */
    public static void open(Player viewer, DeathLogEntry entry, int returnPage, String targetName) {
        InventorySerializer.SnapshotInventory snapshot = InventorySerializer.deserialize(entry.getInventoryData());
        if (snapshot == null) {
            viewer.sendMessage("§cCould not load the inventory for this death.");
            return;
        }

        Inventory inv = Bukkit.createInventory(
                null,
                54,
                TITLE_PREFIX + entry.getVictimName()
        );


        ItemStack[] storage = snapshot.storage();
        for (int i = 0; i < Math.min(36, storage.length); i++) {
            if (storage[i] != null) {
                inv.setItem(i, storage[i]);
            }
        }


        ItemStack glass = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 36; i < 45; i++) {
            inv.setItem(i, glass);
        }


        ItemStack[] armor = snapshot.armor();
        if (armor != null) {
            for (int i = 0; i < Math.min(4, armor.length); i++) {
                inv.setItem(45 + i, armor[i] != null ? armor[i] : createItem(Material.BARRIER, "§7Empty Slot"));
            }
        }


        inv.setItem(49, createRestoreButton(entry.getVictimName()));


        inv.setItem(50, snapshot.offHand() != null ? snapshot.offHand() : createItem(Material.BARRIER, "§7Empty Off-hand"));

        inv.setItem(53, createItem(Material.ARROW, "§e⬅ Back to Logs", "§7Page: " + (returnPage + 1)));

        // Saved per viewer and overwritten by each open, so the back arrow returns to the most
        // recent list page.
        returnViews.put(viewer.getUniqueId(), Map.entry(returnPage, targetName));
        viewer.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Every click in a view with this title is cancelled, so the shown items cannot be taken
        // out.
        if (!e.getView().getTitle().startsWith(TITLE_PREFIX)) return;
        e.setCancelled(true);

        if (!(e.getWhoClicked() instanceof Player player)) return;

        int slot = e.getRawSlot();

        if (slot == 53) {
            // Leaving the view clears any pending confirmation.
            confirmTimestamps.remove(player.getUniqueId());
            Map.Entry<Integer, String> back = returnViews.get(player.getUniqueId());
            // The label is resolved to a UUID the same way DeathLogGui does it: a name that has
            // never joined gives null, which lists all logs.
            OfflinePlayer offP = Bukkit.getOfflinePlayer(back.getValue());
            DeathLogGui.open(player, back.getKey(), offP.hasPlayedBefore() ? offP.getUniqueId() : null, back.getValue());
        } else if (slot == 49) {
            // The victim name is whatever follows the prefix in the title.
            String victimName = e.getView().getTitle().replace(TITLE_PREFIX, "").trim();
            handleRestoreClick(player, victimName);
        }
    }

    /**
     * Checks the permission, and that the victim is online under the exact name, before counting
     * the click. Example: a first click at t = 0 stores 0 and shows the confirm button. A click at
     * t = 3000 falls within 5000 ms and restores. A click at t = 6000 instead counts as a new
     * first click.
     */
    private static void handleRestoreClick(Player admin, String victimName) {
        if (!admin.hasPermission("deathannouncer.restore")) {
            admin.sendMessage("§cYou do not have permission to restore player inventories.");
            return;
        }

        Player victim = Bukkit.getPlayerExact(victimName);
        if (victim == null || !victim.isOnline()) {
            admin.sendMessage("§cCannot restore: §e" + victimName + " §cis currently offline.");
            return;
        }

        long now = System.currentTimeMillis();
        Long lastClick = confirmTimestamps.get(admin.getUniqueId());


        if (lastClick == null || now - lastClick > CONFIRMATION_TIMEOUT_MS) {
            confirmTimestamps.put(admin.getUniqueId(), now);

            admin.getOpenInventory().getTopInventory().setItem(49, createConfirmButton(victimName));
            admin.playSound(admin.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 1.5f);


            scheduleReset(admin, victimName);
            return;
        }


        confirmTimestamps.remove(admin.getUniqueId());
        executeRestore(admin, victim);
    }

    /**
     * After 100 ticks, puts the restore button back only if the stored click is still at least
     * 5000 ms old. If a confirmed restore or a close removed the timestamp, nothing happens; a
     * newer first click leaves a younger timestamp, which is also left alone. The per-entity
     * scheduler is tried first, with null as its retired callback, and the global scheduler is
     * used where that one is missing or unsupported.
     */
    private static void scheduleReset(Player admin, String victimName) {
        Runnable resetTask = () -> {
            Long timestamp = confirmTimestamps.get(admin.getUniqueId());
            if (timestamp != null && System.currentTimeMillis() - timestamp >= CONFIRMATION_TIMEOUT_MS) {
                confirmTimestamps.remove(admin.getUniqueId());
                // The admin may have left the view, so the button is put back only if a view with
                // this prefix is still open.
                if (admin.isOnline() && admin.getOpenInventory().getTitle().startsWith(TITLE_PREFIX)) {
                    admin.getOpenInventory().getTopInventory().setItem(49, createRestoreButton(victimName));
                    admin.playSound(admin.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.8f);
                }
            }
        };

        try {
            admin.getScheduler().runDelayed(DeathAnnouncer.getInstance(), task -> resetTask.run(), null, 100L);
        } catch (NoSuchMethodError | UnsupportedOperationException e) {
            Bukkit.getScheduler().runTaskLater(DeathAnnouncer.getInstance(), resetTask, 100L);
        }
    }

    /**
     * Reads from the view itself, not from the saved entry, so the restored items are exactly what
     * slots 0–35, 45–48 and 50 show.
     */
    private static void executeRestore(Player admin, Player victim) {
        Inventory guiInv = admin.getOpenInventory().getTopInventory();


        // Copied before closeInventory, since after closing, the top inventory is no longer this
        // view.
        ItemStack[] storage = new ItemStack[36];
        for (int i = 0; i < 36; i++) {
            ItemStack item = guiInv.getItem(i);
            storage[i] = (item != null && !item.getType().isAir()) ? item.clone() : null;
        }

        ItemStack[] armor = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            ItemStack item = guiInv.getItem(45 + i);
            // Barrier placeholders mark empty armor and off-hand slots and are turned back into
            // null here.
            armor[i] = (item != null && item.getType() != Material.BARRIER) ? item.clone() : null;
        }

        ItemStack offHandItem = guiInv.getItem(50);
        ItemStack offHand = (offHandItem != null && offHandItem.getType() != Material.BARRIER) ? offHandItem.clone() : null;

        admin.closeInventory();

        // Runs on the victim's scheduler and replaces nothing the victim already holds. A saved
        // item whose slot is occupied goes through addItem instead, and whatever addItem returns
        // as not fitting is collected.
        Runnable restoreAction = () -> {
            PlayerInventory targetInv = victim.getInventory();
            List<ItemStack> overflow = new ArrayList<>();


            // addItem may fill empty slots that later saved items would use, so those later items
            // also go through addItem.
            for (int i = 0; i < 36; i++) {
                ItemStack storedItem = storage[i];
                if (storedItem == null || storedItem.getType().isAir()) continue;

                ItemStack existing = targetInv.getItem(i);
                if (existing != null && !existing.getType().isAir()) {
                    overflow.addAll(targetInv.addItem(storedItem).values());
                } else {
                    targetInv.setItem(i, storedItem);
                }
            }


            // Index i means the same armor position in both arrays. An occupied position keeps its
            // current piece, and the saved piece goes into storage.
            ItemStack[] currentArmor = targetInv.getArmorContents();
            ItemStack[] updatedArmor = new ItemStack[4];
            for (int i = 0; i < 4; i++) {
                ItemStack piece = armor[i];
                if (piece != null && !piece.getType().isAir()) {
                    if (currentArmor[i] != null && !currentArmor[i].getType().isAir()) {
                        updatedArmor[i] = currentArmor[i];
                        overflow.addAll(targetInv.addItem(piece).values());
                    } else {
                        updatedArmor[i] = piece;
                    }
                } else {
                    updatedArmor[i] = currentArmor[i];
                }
            }
            targetInv.setArmorContents(updatedArmor);


            if (offHand != null && !offHand.getType().isAir()) {
                ItemStack curOff = targetInv.getItemInOffHand();
                if (curOff != null && !curOff.getType().isAir()) {
                    overflow.addAll(targetInv.addItem(offHand).values());
                } else {
                    targetInv.setItemInOffHand(offHand);
                }
            }


            // Leftovers are dropped at the victim's position, and the victim is told.
            if (!overflow.isEmpty()) {
                for (ItemStack drop : overflow) {
                    victim.getWorld().dropItemNaturally(victim.getLocation(), drop);
                }
                victim.sendMessage("§eSome restored items didn't fit in your inventory and were dropped at your feet.");
            }

            victim.sendMessage("§a§l✔ §aYour lost inventory was restored by §e" + admin.getName() + "§a!");
            victim.playSound(victim.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

            admin.sendMessage("§a§l✔ §aSuccessfully restored inventory to §e" + victim.getName() + "§a!");
            admin.playSound(admin.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        };


        // Uses the same scheduler choice as scheduleReset, but runs as soon as possible rather
        // than after a delay.
        try {
            victim.getScheduler().run(DeathAnnouncer.getInstance(), task -> restoreAction.run(), null);
        } catch (NoSuchMethodError | UnsupportedOperationException e) {
            Bukkit.getScheduler().runTask(DeathAnnouncer.getInstance(), restoreAction);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Closing the view cancels a pending confirmation, so a reopened view starts again from
        // the first click. The saved return view is kept.
        if (e.getView().getTitle().startsWith(TITLE_PREFIX)) {
            confirmTimestamps.remove(e.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getView().getTitle().startsWith(TITLE_PREFIX)) {
            e.setCancelled(true);
        }
    }

    private static ItemStack createRestoreButton(String victimName) {
        return createItem(
                Material.TOTEM_OF_UNDYING,
                "§a§lRestore Inventory",
                "§7Click to return this inventory",
                "§7directly to §f" + victimName + "§7.",
                "",
                "§e▶ Click to Restore",
                "§8Permission: deathannouncer.restore"
        );
    }

    private static ItemStack createConfirmButton(String victimName) {
        return createItem(
                Material.LIME_CONCRETE,
                "§a§l✔ CONFIRM RESTORATION?",
                "§eClick again to confirm!",
                "§7Items will be delivered to §f" + victimName + "§7.",
                "",
                "§c⚠ Expires in 5 seconds."
        );
    }

    /**
     * Builds a display item. Lore is set only when given, and a material without item meta is
     * returned unnamed.
     */
    private static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) {
                meta.setLore(List.of(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
