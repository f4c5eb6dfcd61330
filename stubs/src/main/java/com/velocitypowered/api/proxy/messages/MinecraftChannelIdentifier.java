// Stand-in for the Velocity API (com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier): "namespace:name".
package com.velocitypowered.api.proxy.messages;

public final class MinecraftChannelIdentifier implements ChannelIdentifier {
    private final String id;

    private MinecraftChannelIdentifier(String id) {
        this.id = id;
    }

    /**
     * Accepts any string, whereas Velocity's from throws when the text has no colon or holds
     * invalid characters.
     */
    public static MinecraftChannelIdentifier from(String identifier) {
        return new MinecraftChannelIdentifier(identifier);
    }

    @Override
    public String getId() { return id; }

    @Override
    public boolean equals(Object o) { return o instanceof MinecraftChannelIdentifier other && other.id.equals(id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id; }
}
