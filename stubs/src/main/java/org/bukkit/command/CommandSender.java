// Stand-in for the Paper API (org.bukkit.command.CommandSender): only the members this project calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String permission);
    Spigot spigot();

    interface Spigot {
        void sendMessage(BaseComponent... components);
    }
}
