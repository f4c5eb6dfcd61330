// Stand-in for the Velocity API (com.velocitypowered.api.proxy.ProxyServer): only the members this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import net.kyori.adventure.audience.Audience;

import java.util.Collection;

public interface ProxyServer extends Audience {
    Collection<Player> getAllPlayers();
    ConsoleCommandSource getConsoleCommandSource();
    EventManager getEventManager();
    ChannelRegistrar getChannelRegistrar();
}
