// Stand-in for the Velocity API (com.velocitypowered.api.proxy.messages.ChannelMessageSource).
package com.velocitypowered.api.proxy.messages;

public interface ChannelMessageSource {
}
