/*
 * Tells players with the update-check permission, when they join, that a newer plugin version is
 * out. The notice is sent only when update checks are enabled and the plugin's upToDate flag is
 * false. It shows both version numbers and a clickable download button.
 */
package net.zendevel.bukkit.events;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.zendevel.DeathAnnouncer;
import net.zendevel.core.config.Config;
import net.zendevel.utils.Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerLogin implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        // All three conditions must hold. upToDate and UPDATE_VERSION are static state, presumably
        // set by an update check elsewhere, so before that check finishes the flag's current value
        // decides.
        if (player.hasPermission("deathannouncer.check.update") && Config.checkUpdate && !DeathAnnouncer.upToDate) {
            // Empty lines before and after frame the notice in chat.
            player.sendMessage("");

            player.sendMessage(Utils.c("&c&lDeathAnnouncer &8» &e&lUpdate Available!"));
            player.sendMessage(Utils.c("&7A new version is now available."));
            player.sendMessage(Utils.c("&7New version: &f" + DeathAnnouncer.UPDATE_VERSION));
            player.sendMessage(Utils.c("&7Your version: &f" + DeathAnnouncer.getInstance().getDescription().getVersion()));

            // The button is a BungeeCord chat component with a click action that opens the
            // download page and a hover tooltip. It must go through player.spigot() because the
            // plain sendMessage only takes strings.
            TextComponent downloadLink = new TextComponent(Utils.c("&a&l[Download Update]"));
            downloadLink
                    .setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://modrinth.com/plugin/deathannouncer/"));
            downloadLink.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    new ComponentBuilder(Utils.c("&aClick to download the latest version")).create()));

            player.spigot().sendMessage(downloadLink);
            player.sendMessage("");
        }
    }
}
