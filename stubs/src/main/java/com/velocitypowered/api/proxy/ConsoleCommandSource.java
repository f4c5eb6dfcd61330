// Stand-in for the Velocity API (com.velocitypowered.api.proxy.ConsoleCommandSource): the console is an adventure Audience.
package com.velocitypowered.api.proxy;

import net.kyori.adventure.audience.Audience;

public interface ConsoleCommandSource extends Audience {
}
