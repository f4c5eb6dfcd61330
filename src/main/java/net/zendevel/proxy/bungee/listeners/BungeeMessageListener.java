/*
 * Relays death announcements from backend servers across the Bungee proxy. Each plugin message on
 * the deathannouncer:proxy tag is read as a sub-channel name followed by a JSON chat string. Only
 * the MessageDeath sub-channel is parsed and broadcast.
 */
package net.zendevel.proxy.bungee.listeners;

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
        if (!event.getTag().equalsIgnoreCase("deathannouncer:proxy")) return;
        // Messages whose sender is not a backend server connection, such as those from a player's
        // client, are ignored.
        if (!(event.getSender() instanceof Server)) return;

        ByteArrayDataInput in = ByteStreams.newDataInput(event.getData());
        // The payload must begin with a UTF string naming the sub-channel, and the fields after it
        // depend on that name.
        String subChannel = in.readUTF();


        if (subChannel.equals("MessageDeath")) {
            String jsonMessage = in.readUTF();

            BaseComponent[] component = ComponentSerializer.parse(jsonMessage);
            ProxyServer
                    .getInstance()
                    .broadcast(component);

        }
    }
}
