package net.zendevel.proxy.velocity.listeners;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.zendevel.proxy.velocity.DeathAnnouncerVelocity;

public class PluginMessage {

    private final ProxyServer proxy;

    public PluginMessage(ProxyServer proxy) {
        this.proxy = proxy;
    }

    @Subscribe
    public void onPluginMessage(PluginMessageEvent event) {
        // Ignores every channel except the one DeathAnnouncer registers.
        if (!event.getIdentifier().equals(DeathAnnouncerVelocity.IDENTIFIER)) return;
        // Messages on this channel are never forwarded to the client, whoever sent them.
        event.setResult(PluginMessageEvent.ForwardResult.handled());
        // Accepts messages only from a backend server, not from a player connection.
        if (!(event.getSource() instanceof ServerConnection)) return;

        ByteArrayDataInput in = ByteStreams.newDataInput(event.getData());
        // Payload layout: a UTF subchannel name, followed by subchannel-specific UTF fields.
        String subChannel = in.readUTF();

        if (subChannel.equals("MessageDeath")) {
            // For "MessageDeath", the next field is a chat component as JSON, sent to every
            // player on the proxy.
            Component component = GsonComponentSerializer.gson().deserialize(in.readUTF());

            proxy.getAllPlayers().forEach(player -> player.sendMessage(component));
        }
    }
}
