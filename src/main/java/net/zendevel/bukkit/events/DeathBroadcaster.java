package net.zendevel.bukkit.events;

import java.time.Duration;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import net.zendevel.DeathAnnouncer;
import net.zendevel.bukkit.commands.MainCommand;
import net.zendevel.core.config.Config;
import net.zendevel.proxy.SendMessages;
import net.zendevel.proxy.utils.UtilsProxy;
import net.zendevel.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Sends a player's death message through vanilla chat, a proxy, or per-player channels, depending
 * on the config flags.
 */
public class DeathBroadcaster {
    public static void broadcast(PlayerDeathEvent event, Component comp, String raw, String weaponName) {
        if (!Config.vanillaMode) {
            event.setDeathMessage(null);
        }

        // Without forced broadcast, outside proxy mode, the vanilla message is kept, with {weapon}
        // filled in, so the server delivers it to everyone and no per-player channel or toggle
        // applies.
        String text = raw.replace("{weapon}", Utils.c(weaponName));
        if (!Config.chatForceBroadcast && !Config.proxyMode) {
            event.setDeathMessage(text);
            return;
        }

        // Cleared again here because vanilla mode may have left it set; otherwise the death would
        // show twice.
        event.setDeathMessage(null);

        if (Config.proxyMode) {
            SendMessages.sendDeathMessage(comp);
        } else {
            sendToPlayers(comp);
            // The console gets its copy, the same text as the kept vanilla message, only on the
            // local path; in proxy mode delivery is handed off entirely.
            Bukkit.getConsoleSender()
                    .sendMessage(UtilsProxy.translateColorsToANSI(text));
        }
    }

    /**
     * Players in the toggle set are skipped only while toggling is allowed, so turning that option
     * off re-enables messages for everyone who opted out.
     */
    public static void sendToPlayers(Component comp) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (Config.allowToggle && MainCommand.TOGGLED_PLAYERS.contains(p.getUniqueId()))
                continue;

            if (Config.chatEnabled) {
                p.sendMessage(comp);
            }

            if (Config.actionBarEnabled) {
                p.sendActionBar(comp);
            }

            if (Config.titleEnabled) {
                // Title times are set in ticks and converted at 50 ms per tick, e.g. 60 ticks
                // becomes 3000 ms.
                Title.Times times = Title.Times.times(
                    Duration.ofMillis(Config.titleFadeIn * 50L),
                    Duration.ofMillis(Config.titleStay * 50L),
                    Duration.ofMillis(Config.titleFadeOut * 50L)
                );
                
                // The death text goes in the subtitle slot under an empty title.
                p.showTitle(Title.title(Component.empty(), comp, times));
            }

            if (Config.bossBarEnabled) {
                // The color name is uppercased before valueOf, so "red" is accepted; a name that
                // is not an enum constant throws and stops the loop for the remaining players.
                BossBar bossBar = BossBar.bossBar(
                    comp,
                    1.0f,
                    BossBar.Color.valueOf(Config.bossBarColor.toUpperCase()),
                    Utils.getBossBarOverlay(Config.bossBarStyle)
                );

                p.showBossBar(bossBar);

                // A fresh bar per player is hidden after the configured seconds, at 20 ticks each,
                // e.g. 5 becomes 100 ticks.
                Bukkit.getScheduler().runTaskLater(DeathAnnouncer.getInstance(), () -> {
                    p.hideBossBar(bossBar);
                }, Config.bossBarDuration * 20L);
            }
        }
    }
}
