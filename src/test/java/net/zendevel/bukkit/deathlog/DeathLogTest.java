/*
 * Checks that one player killing another writes a single entry to deathlogs.yml, keyed by
 * timestamp under logs. The test reads the file straight from the temp dir and compares victim and
 * killer UUIDs and names, the cause, the weapon name and the block coordinates. It decodes the
 * stored inventory with InventorySerializer to find the named apple, the helmet and the shield.
 */
package net.zendevel.bukkit.deathlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zendevel.TestServer;
import net.zendevel.utils.InventorySerializer;
import standin.paper.PaperHost;

// Death log: a death is saved to deathlogs.yml with its inventory snapshot.
class DeathLogTest {

    /**
     * Builds the name-based UUID from "OfflinePlayer:" plus the name; the assertions expect the
     * host's players to carry these IDs.
     */
    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void deathIsSavedWithInventorySnapshot(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            for (String line : List.of("join Alex", "join Steve", "give Alex DIAMOND_SWORD hand Excalibur",
                    "give Steve GOLDEN_APPLE 5 Snack", "give Steve IRON_HELMET head", "give Steve SHIELD offhand",
                    "tp Steve world 10 70 -20", "hit Steve 25 ENTITY_ATTACK by Alex")) host.run(line);
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/DeathAnnouncer/deathlogs.yml"));
            Set<String> keys = yml.getConfigurationSection("logs").getKeys(false);
            // Exactly one key means one death produced one entry; the host output is shown if the
            // check fails.
            assertEquals(1, keys.size(), host.output().toString());
            String k = "logs." + keys.iterator().next() + ".";
            assertEquals(id("Steve").toString(), yml.getString(k + "victim.uuid"));
            assertEquals("Steve", yml.getString(k + "victim.name"));
            assertEquals(id("Alex").toString(), yml.getString(k + "killer.uuid"));
            assertEquals("Alex", yml.getString(k + "killer.name"));
            assertEquals("ENTITY_ATTACK", yml.getString(k + "cause"));
            assertEquals("Excalibur", yml.getString(k + "weapon"));
            // The world and the integer block coordinates come from the tp line.
            assertEquals("world 10 70 -20", yml.getString(k + "world") + " " + yml.getString(k + "coords.x") + " "
                    + yml.getString(k + "coords.y") + " " + yml.getString(k + "coords.z"));
            // The inventory is stored as one string, and decoding it gives separate storage,
            // armour and off-hand parts.
            InventorySerializer.SnapshotInventory inv = InventorySerializer.deserialize(yml.getString(k + "inventory"));
            assertEquals("Snack", inv.storage()[5].getItemMeta().getDisplayName());
            assertEquals(Material.IRON_HELMET, inv.armor()[3].getType());
            assertEquals(Material.SHIELD, inv.offHand().getType());
        } finally {
            host.stop();
        }
    }
}
