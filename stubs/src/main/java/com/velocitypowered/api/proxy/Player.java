// Stand-in for the Velocity API (com.velocitypowered.api.proxy.Player): a player is an adventure Audience and a plugin-message source.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import net.kyori.adventure.audience.Audience;

public interface Player extends Audience, ChannelMessageSource {
}
