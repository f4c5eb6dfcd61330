// Stand-in for the Paper API (org.bukkit.metadata.FixedMetadataValue): a value set once by its owning plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owner;
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override public Plugin getOwningPlugin() { return owner; }

    // As Bukkit converts: a Boolean as is, a number by non-zero, anything else by its text.
    @Override
    public boolean asBoolean() {
        if (value instanceof Boolean b) return b;
        if (value instanceof Number n) return n.intValue() != 0;
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
