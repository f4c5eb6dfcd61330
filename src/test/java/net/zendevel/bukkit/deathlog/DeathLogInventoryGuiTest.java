/*
 * Tests of the saved-inventory view that a left click on a logged death opens. dieAndOpen builds
 * the common scenario: the victim dies with known items and the admin opens that death. The
 * restore button in slot 49 needs two clicks. The first arms it, with a bell and the slot turning
 * lime concrete; the second, while still armed, gives the items back to the online victim. The
 * tests check that expiry, closing, lost permission and an offline victim undo or block this, and
 * that the back arrow in slot 53 returns to the log view it came from.
 */
package net.zendevel.bukkit.deathlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import standin.paper.PaperHost;

// The saved-inventory view, its two-click restore and the way back to the logs.
class DeathLogInventoryGuiTest {

    // The victim dies holding a named apple in slot 5, a helmet and a shield; the admin opens that death's inventory.
    private static List<String> dieAndOpen(PaperHost host, String admin, String victim) {
        // Gives the victim an apple named Snack in slot 5, an iron helmet on the head and a shield
        // in the off hand. Thirty fall damage kills him, and the admin then opens the victim's own
        // log.
        for (String line : List.of("join " + admin, "join " + victim, "op " + admin, "give " + victim + " GOLDEN_APPLE 5 Snack",
                "give " + victim + " IRON_HELMET head", "give " + victim + " SHIELD offhand", "hit " + victim + " 30 FALL",
                admin + ": /deathannouncer logs " + victim)) host.run(line);
        // The victim has a single death, so slot 0 is that death's head.
        return host.run("click " + admin + " 0");
    }

    /**
     * Looks the player up by exact name, so the player must be online.
     */
    private static PlayerInventory inv(String name) {
        return Bukkit.getPlayerExact(name).getInventory();
    }

    /**
     * The item type in slot 49 of the admin's open view shows whether restore is armed (lime
     * concrete) or idle (totem).
     */
    private static Material restoreSlot(String admin) {
        return Bukkit.getPlayerExact(admin).getOpenInventory().getTopInventory().getItem(49).getType();
    }

    @Test
    void savedInventoryIsRestoredOnSecondClick(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            List<String> out = dieAndOpen(host, "Ann", "Steve");
            // Slot 5 mirrors the victim's storage slot 5, slots 48 and 50 show the helmet and
            // shield, and the back arrow records page 1.
            assertTrue(out.containsAll(List.of("[Ann] inventory opened: Inventory: Steve", "[Ann]   slot 5: GOLDEN_APPLE \"Snack\"",
                    "[Ann]   slot 44: GRAY_STAINED_GLASS_PANE \" \"", "[Ann]   slot 45: BARRIER \"Empty Slot\"",
                    "[Ann]   slot 48: IRON_HELMET", "[Ann]   slot 50: SHIELD",
                    "[Ann]   slot 53: ARROW \"⬅ Back to Logs\" [Page: 1]")), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[Ann]   slot 49: TOTEM_OF_UNDYING \"Restore Inventory\"")), out.toString());
            // The death emptied the victim's inventory, so the second click is what puts the apple
            // back.
            assertNull(inv("Steve").getItem(5));
            assertEquals(List.of("[Ann] sound: BLOCK_NOTE_BLOCK_BELL"), host.run("click Ann 49"));
            assertEquals(Material.LIME_CONCRETE, restoreSlot("Ann"));
            assertNull(inv("Steve").getItem(5));
            // The second click closes the view, tells both players and restores storage, armour
            // and off hand.
            out = host.run("click Ann 49");
            assertTrue(out.containsAll(List.of("[Ann] inventory closed", "[Steve] chat: ✔ Your lost inventory was restored by Ann!",
                    "[Ann] chat: ✔ Successfully restored inventory to Steve!")), out.toString());
            assertEquals("Snack", inv("Steve").getItem(5).getItemMeta().getDisplayName());
            // Armour contents run from feet to head, so the helmet is at index 3.
            assertEquals(Arrays.asList(null, null, null, Material.IRON_HELMET),
                    Arrays.stream(inv("Steve").getArmorContents()).map(i -> i == null ? null : i.getType()).toList());
            assertEquals(Material.SHIELD, inv("Steve").getItemInOffHand().getType());
        } finally {
            host.stop();
        }
    }

    @Test
    void confirmationExpiresAfterFiveSecondsAndOnClose(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            dieAndOpen(host, "Bo", "Sam");
            host.run("click Bo 49");
            // Waiting past the window plays a bass sound and resets the button to the totem.
            assertTrue(host.run("wait 110").contains("[Bo] sound: BLOCK_NOTE_BLOCK_BASS"));
            assertEquals(Material.TOTEM_OF_UNDYING, restoreSlot("Bo"));
            // after the window a click only arms again, as does the first click after reopening
            assertEquals(List.of("[Bo] sound: BLOCK_NOTE_BLOCK_BELL"), host.run("click Bo 49"));
            // Closing the view drops the armed state, so after reopening the first click only arms
            // again.
            host.run("close Bo");
            host.run("Bo: /deathannouncer logs Sam");
            host.run("click Bo 0");
            assertEquals(List.of("[Bo] sound: BLOCK_NOTE_BLOCK_BELL"), host.run("click Bo 49"));
            assertNull(inv("Sam").getItem(5));
            assertTrue(host.run("click Bo 49").contains("[Sam] chat: ✔ Your lost inventory was restored by Bo!"));
        } finally {
            host.stop();
        }
    }

    @Test
    void restoreKeepsWornArmourAndDropsWhatDoesNotFit(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            dieAndOpen(host, "Cy", "Tom");
            // Every storage slot is filled and a diamond helmet is worn, so the restored apple and
            // helmet have nowhere to go.
            for (int i = 0; i < 36; i++) inv("Tom").setItem(i, new ItemStack(Material.DIRT));
            host.run("give Tom DIAMOND_HELMET head");
            host.run("click Cy 49");
            List<String> out = host.run("click Cy 49");
            assertTrue(out.containsAll(List.of("[Tom] chat: Some restored items didn't fit in your inventory and were dropped at your feet.",
                    "[Tom] chat: ✔ Your lost inventory was restored by Cy!")), out.toString());
            // The worn helmet stays and the dirt is untouched. The off hand was empty, so the
            // shield is restored into it.
            assertEquals(Material.DIAMOND_HELMET, inv("Tom").getArmorContents()[3].getType());
            assertEquals(Material.SHIELD, inv("Tom").getItemInOffHand().getType());
            for (int i = 0; i < 36; i++) assertEquals(Material.DIRT, inv("Tom").getItem(i).getType());
        } finally {
            host.stop();
        }
    }

    @Test
    void refusalsUnreadableDataAndBackToLogs(@TempDir Path dir) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        // An entry one hour old, with no world or coordinates, whose inventory value cannot be
        // deserialized.
        String k = "logs." + (System.currentTimeMillis() - 3_600_000L) + ".";
        yml.set(k + "victim.name", "Ghost");
        yml.set(k + "cause", "VOID");
        yml.set(k + "inventory", "AAAAJA==broken");
        yml.save(new File(dir.toFile(), "plugins/DeathAnnouncer/deathlogs.yml"));
        PaperHost host = TestServer.start(dir);
        try {
            dieAndOpen(host, "Dee", "Uma");
            // The view was opened from Uma's log, so Back returns to Uma's page 1.
            assertTrue(host.run("click Dee 53").contains("[Dee] inventory opened: ☠ Death Logs (Uma | 1)"));
            host.run("Dee: /deathannouncer logs all");
            // Uma's death is newer, so Ghost's head is in slot 1.
            assertEquals(List.of("[Dee] chat: Could not load the inventory for this death."), host.run("click Dee 1"));
            // Uma's inventory view is reopened so that the restore refusals below can be tested.
            host.run("click Dee 0");
            Bukkit.getPlayerExact("Dee").setOp(false);
            assertEquals(List.of("[Dee] chat: You do not have permission to restore player inventories."), host.run("click Dee 49"));
            Bukkit.getPlayerExact("Dee").setOp(true);
            host.run("quit Uma");
            // With op given back, the next refusal comes from Uma being offline.
            assertEquals(List.of("[Dee] chat: Cannot restore: Uma is currently offline."), host.run("click Dee 49"));
            List<String> out = host.run("click Dee 53");
            // This time the view was opened from the "all" log, so Back returns there, with Uma
            // before Ghost.
            assertEquals("[Dee] inventory opened: ☠ Death Logs (all | 1)", out.get(0));
            assertTrue(out.get(1).startsWith("[Dee]   slot 0: PLAYER_HEAD \"☠ Uma\"")
                    && out.get(2).startsWith("[Dee]   slot 1: PLAYER_HEAD \"☠ Ghost\""), out.toString());
        } finally {
            host.stop();
        }
    }
}
