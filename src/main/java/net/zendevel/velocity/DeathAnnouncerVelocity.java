/*
 * Entry point of the proxy-side module for Velocity. Velocity builds it through constructor
 * injection, and on proxy initialisation it prints a startup banner. It then registers the
 * deathannouncer:proxy messaging channel and adds a PluginMessage listener built from the proxy.
 * log turns ampersand colour codes into a text component, adds a prefix, and sends it to the proxy
 * console.
 */
package net.zendevel.velocity;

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
     * Channel identifier in namespace:name form, registered with the proxy during initialisation.
     */
    public static final MinecraftChannelIdentifier IDENTIFIER = 
            MinecraftChannelIdentifier.from("deathannouncer:proxy");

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
        
        // Velocity only handles plugin messages on channels registered with its channel registrar.
        proxy.getChannelRegistrar().register(IDENTIFIER);
        
        // The listener receives the proxy itself, and this plugin instance is passed as its owner.
        proxy.getEventManager().register(this, new PluginMessage(proxy));
        
        log("&a✅ Proxy Module initialized successfully!");
    }

    public void log(String message) {
        // legacyAmpersand reads codes such as &c and &a, so banner lines keep their colours; the
        // prefix carries no code and keeps the default colour.
        Component component = LegacyComponentSerializer.legacyAmpersand()
                .deserialize("[DeathAnnouncer] " + message);
        proxy.getConsoleCommandSource().sendMessage(component);
    }
}
