// Stand-in for the Velocity API (com.velocitypowered.api.proxy.Player): a player is an adventure Audience.
package com.velocitypowered.api.proxy;

import net.kyori.adventure.audience.Audience;

public interface Player extends Audience {
}
