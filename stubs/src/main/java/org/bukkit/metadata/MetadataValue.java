// Stand-in for the Paper API (org.bukkit.metadata.MetadataValue): only the members this project calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    boolean asBoolean();
    Plugin getOwningPlugin();
}
