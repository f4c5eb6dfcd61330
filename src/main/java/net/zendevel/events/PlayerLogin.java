/*
 * Shows an update notice when a player joins, to holders of the update-check permission, while
 * update checks are enabled and the plugin's upToDate flag is false. The notice lists the new and
 * installed versions and ends with a clickable download button sent through the BungeeCord chat
 * API via player.spigot().
 */
package net.zendevel.events;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.zendevel.DeathAnnouncer;
import net.zendevel.config.Config;
import net.zendevel.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerLogin implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent e) {
        final Player player = e.getPlayer();

        // Only holders of deathannouncer.check.update see the notice. It shows when update checks
        // are enabled and DeathAnnouncer.upToDate is false.
        if (player.hasPermission("deathannouncer.check.update") && Config.checkUpdate && !DeathAnnouncer.upToDate) {
            // Empty lines before and after set the notice apart from surrounding chat.
            player.sendMessage("");
            player.sendMessage(Utils.c("&c&lDeathAnnouncer &8\u00bb &e&lUpdate Available!"));
            player.sendMessage(Utils.c("&7A new version is now available."));
            player.sendMessage(Utils.c("&7New version: &f" + DeathAnnouncer.UPDATE_VERSION));
            player.sendMessage(Utils.c("&7Your version: &f" + DeathAnnouncer.getInstance().getDescription().getVersion()));

            // The button text carries legacy color codes from Utils.c; clicking opens the download
            // page and hovering shows a short hint.
            TextComponent downloadLink = new TextComponent(Utils.c("&a&l[Download Update]"));
            downloadLink.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modrinth.com/plugin/deathannouncer/"));
            downloadLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Utils.c("&aClick to download the latest version")).create()));
            player.spigot().sendMessage(downloadLink);
            player.sendMessage("");
        }
    }

}
