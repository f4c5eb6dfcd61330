/*
 * Entry point for the Bungee proxy. When the plugin is enabled it prints a colored banner and the
 * plugin version to the console. It then registers the deathannouncer:proxy channel and attaches
 * the listener that rebroadcasts death messages sent by backend servers. Every console line goes
 * through log, which adds the prefix and the colors.
 */
package net.zendevel.proxy.bungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.zendevel.proxy.bungee.listeners.BungeeMessageListener;

public class DeathAnnouncerBungee extends Plugin {

    @Override
    public void onEnable() {
        log("&4    ____                  __     __      ___                                                             ");
        log("&4   / __ \\  ___   ____ _  / /_   / /_    /   |   ____    ____   ____   __  __   ____   _____  ___    _____");
        log("&4  / / / / / _ \\ / __ `/ / __/  / __ \\  / /| |  / __ \\  / __ \\ / __ \\ / / / /  / __ \\ / ___/ / _ \\  / ___/");
        log("&4 / /_/ / /  __// /_/ / / /_   / / / / / ___ | / / / / / / / // /_/ // /_/ /  / / / // /__  /  __/ / /");
        log("&4/_____/  \\___/ \\__,_/  \\__/  /_/ /_/ /_/  |_|/_/ /_/ /_/ /_/ \\____/ \\__,_/  /_/ /_/ \\___/  \\___/ /_/  ");
        log(" ");
        log("&cEnabling DeathAnnouncer (BungeeCord Proxy)");
        log("&cVersion: &f" + getDescription().getVersion());
        log(" ");

        // Registering the tag lets the proxy handle plugin messages on this channel, and the
        // listener below filters for that same tag.
        getProxy().registerChannel("deathannouncer:proxy");
        getProxy().getPluginManager().registerListener(this, new BungeeMessageListener());

        log("&a✅ BungeeCord Module initialized successfully!");
    }

    public void log(String message) {
        // The prefix is added before translation, so ampersand codes such as &c in either part
        // become section-sign color codes.
        String colored = ChatColor.translateAlternateColorCodes('&', "[DeathAnnouncer] " + message);
        getProxy().getConsole().sendMessage(new TextComponent(colored));
    }
}
