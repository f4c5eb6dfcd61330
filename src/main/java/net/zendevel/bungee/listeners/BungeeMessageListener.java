/*
 * Relays death announcements from backend servers to every player on the proxy. It acts only on
 * plugin messages tagged deathannouncer:proxy (case-insensitive) that come from a Server
 * connection. For the MessageDeath sub-channel it reads a JSON chat component, parses it, and
 * broadcasts it network-wide.
 */
package net.zendevel.bungee.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.chat.ComponentSerializer;
import net.md_5.bungee.event.EventHandler;

public class BungeeMessageListener implements Listener {

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {

        if (!event.getTag().equalsIgnoreCase("deathannouncer:proxy"))
            return;

        // Only backend servers may trigger a network-wide broadcast
        if (!(event.getSender() instanceof Server))
            return;

        ByteArrayDataInput in = ByteStreams.newDataInput(event.getData());

        // The payload is read in a fixed order: the sub-channel UTF string first, then the JSON
        // text. Payloads with any other sub-channel are read this far and then ignored.
        String subChannel = in.readUTF();

        if (subChannel.equals("MessageDeath")) {

            String jsonMessage = in.readUTF();

            BaseComponent[] component =
                    ComponentSerializer.parse(jsonMessage);

            ProxyServer.getInstance().broadcast(component);
        }
    }
}
