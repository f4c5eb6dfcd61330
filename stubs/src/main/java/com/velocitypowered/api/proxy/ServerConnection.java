// Stand-in for the Velocity API (com.velocitypowered.api.proxy.ServerConnection): a backend server connection.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

public interface ServerConnection extends ChannelMessageSource {
}
