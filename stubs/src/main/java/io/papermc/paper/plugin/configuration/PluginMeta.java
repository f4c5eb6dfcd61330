// Stand-in for the Paper API (io.papermc.paper.plugin.configuration.PluginMeta): only the members this project calls.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();
    String getVersion();
}
