/*
 * Builds the inventory icon for one death log entry. The icon is a player head skinned with the
 * victim's profile and named after the victim, and its lore lists killer, cause, weapon, source
 * and the date in the configured pattern and time zone.
 */
package net.zendevel.bukkit.deathlog.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.core.config.Config;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class DeathLogGUIItem {

    public static ItemStack create(DeathLogEntry entry) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // Without item meta, the bare head is returned with no name, skin or lore.
        if (meta == null) return item;

        meta.setDisplayName("§c☠ " + entry.getVictimName());
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(entry.getVictimUUID()));

        // A null killer name is shown as "None".
        String killer = entry.getKillerName() != null ? entry.getKillerName() : "None";
        // Epoch millis are formatted with the configured pattern and zone ("default" is the
        // server's zone), e.g. 0 in UTC renders as 01/01/1970 00:00:00.
        ZoneId zone = "default".equalsIgnoreCase(Config.deathLogGuiTimezone) ? ZoneId.systemDefault() : ZoneId.of(Config.deathLogGuiTimezone);
        String date = DateTimeFormatter.ofPattern(Config.deathLogGuiDateFormat).withZone(zone).format(Instant.ofEpochMilli(entry.getTimestamp()));

        // The empty string leaves a blank lore line between the source and the date.
        meta.setLore(List.of(
                "§7Killer: §f" + killer,
                "§7Cause: §f" + entry.getCause(),
                "§7Weapon: §f" + entry.getWeapon(),
                "§7Source: §8" + entry.getSource(),
                "",
                "§7Date: §f" + date
        ));

        item.setItemMeta(meta);
        return item;
    }
}
