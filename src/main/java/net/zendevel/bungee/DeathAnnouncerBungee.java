/*
 * Entry point of the BungeeCord proxy module. On enable it prints a coloured banner and the plugin
 * version, registers the "deathannouncer:proxy" plugin channel and attaches a
 * BungeeMessageListener to the proxy. log adds a prefix, turns & colour codes into colours and
 * sends the result to the proxy console.
 */
package net.zendevel.bungee;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.zendevel.bungee.listeners.BungeeMessageListener;

/**
 * BungeeCord proxy module entry point.
 */
public class DeathAnnouncerBungee extends Plugin {

    @Override
    public void onEnable() {
        // Backslashes in these banner lines are doubled only as Java string escapes.
        log("&4    ____                  __     __      ___                                                             ");
        log("&4   / __ \\  ___   ____ _  / /_   / /_    /   |   ____    ____   ____   __  __   ____   _____  ___    _____");
        log("&4  / / / / / _ \\ / __ `/ / __/  / __ \\  / /| |  / __ \\  / __ \\ / __ \\ / / / /  / __ \\ / ___/ / _ \\  / ___/");
        log("&4 / /_/ / /  __// /_/ / / /_   / / / / / ___ | / / / / / / / // /_/ // /_/ /  / / / // /__  /  __/ / /");
        log("&4/_____/  \\___/ \\__,_/  \\__/  /_/ /_/ /_/  |_|/_/ /_/ /_/ /_/ \\____/ \\__,_/  /_/ /_/ \\___/  \\___/ /_/  ");
        log(" ");
        log("&cEnabling DeathAnnouncer (BungeeCord Proxy)");
        // The version comes from the plugin's own description file.
        log("&cVersion: &f" + getDescription().getVersion());
        log(" ");

        // Register the plugin channel for inter-server communication
        getProxy().registerChannel("deathannouncer:proxy");

        // Register the plugin message listener
        getProxy().getPluginManager().registerListener(this, new BungeeMessageListener());

        log("&a✅ BungeeCord Module initialized successfully!");
    }

    /**
     * Logs a message to the proxy console with DeathAnnouncer prefix.
     * Colors are translated via ChatColor.translateAlternateColorCodes.
     */
    public void log(String message) {
        // The prefix is added before translation, so & codes in the message are converted, e.g.
        // "&cVersion" becomes red text.
        String colored = ChatColor.translateAlternateColorCodes('&', "[DeathAnnouncer] " + message);
        // The already coloured legacy string is wrapped in a TextComponent for the console sender.
        getProxy().getConsole().sendMessage(new TextComponent(colored));
    }
}
