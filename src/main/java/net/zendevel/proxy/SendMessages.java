/*
 * Serializes an Adventure component to JSON and sends it over the "deathannouncer:proxy" plugin
 * channel, after a "MessageDeath" tag, both written as length-prefixed UTF.
 */
package net.zendevel.proxy;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.zendevel.DeathAnnouncer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SendMessages {
    public static void sendDeathMessage(Component component) {
        String jsonMessage = GsonComponentSerializer.gson().serialize(component);

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("MessageDeath");
        out.writeUTF(jsonMessage);

        // Plugin messages need a carrier player; with nobody online the message is dropped.
        Player player = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);

        if (player != null) {
            player.sendPluginMessage(DeathAnnouncer.getInstance(), "deathannouncer:proxy", out.toByteArray());
        }
    }

}
