// Stand-in for the Paper API (org.bukkit.configuration.ConfigurationSection): only the members this project calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    String getString(String path);

    String getString(String path, String def);

    List<String> getStringList(String path);
}
