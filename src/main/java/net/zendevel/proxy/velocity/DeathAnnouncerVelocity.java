/*
 * Entry point for the Velocity proxy, built by injection with the proxy and a logger. When the
 * proxy initializes, it prints a banner, registers the shared deathannouncer:proxy channel
 * identifier and registers a PluginMessage listener built with the proxy. Console output goes
 * through log, which prefixes and colors each line.
 */
package net.zendevel.proxy.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.zendevel.proxy.velocity.listeners.PluginMessage;

import org.slf4j.Logger;

public class DeathAnnouncerVelocity {

    private final ProxyServer proxy;
    private final Logger logger;


    /**
     * This public static constant names the same channel that the Bungee module registers, so
     * backend servers can use one channel name for either proxy.
     */
    public static final MinecraftChannelIdentifier IDENTIFIER = MinecraftChannelIdentifier.from("deathannouncer:proxy");

    @Inject
    public DeathAnnouncerVelocity(ProxyServer proxy, Logger logger) {
        this.proxy = proxy;
        this.logger = logger;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        log("&4    ____                  __     __      ___                                                             ");
        log("&4   / __ \\  ___   ____ _  / /_   / /_    /   |   ____    ____   ____   __  __   ____   _____  ___    _____");
        log("&4  / / / / / _ \\ / __ `/ / __/  / __ \\  / /| |  / __ \\  / __ \\ / __ \\ / / / /  / __ \\ / ___/ / _ \\  / ___/");
        log("&4 / /_/ / /  __// /_/ / / /_   / / / / / ___ | / / / / / / / // /_/ // /_/ /  / / / // /__  /  __/ / /");
        log("&4/_____/  \\___/ \\__,_/  \\__/  /_/ /_/ /_/  |_|/_/ /_/ /_/ /_/ \\____/ \\__,_/  /_/ /_/ \\___/  \\___/ /_/  ");
        log(" ");
        log("&cEnabling DeathAnnouncer (Velocity Proxy)");
        log("&cStatus: &aOnline &7| &cChannel: &fdeathannouncer:proxy");
        log(" ");

        // The channel id is registered with the proxy's channel registrar before the listener is
        // attached.
        proxy.getChannelRegistrar().register(IDENTIFIER);
        proxy.getEventManager().register(this, new PluginMessage(proxy));

        log("&a✅ Proxy Module initialized successfully!");
    }


    public void log(String message) {
        // legacyAmpersand parses ampersand-prefixed legacy color codes, so &4 makes the banner
        // dark red. The prefix is prepended first, so it is parsed together with the message.
        Component component = LegacyComponentSerializer
                .legacyAmpersand()
                .deserialize("[DeathAnnouncer] " + message);

        proxy.getConsoleCommandSource().sendMessage(component);
    }
}
