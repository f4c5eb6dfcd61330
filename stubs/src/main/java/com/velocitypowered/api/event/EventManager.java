// Stand-in for the Velocity API (com.velocitypowered.api.event.EventManager): only the members this project calls.
package com.velocitypowered.api.event;

public interface EventManager {
    void register(Object plugin, Object listener);
}
