/*
 * Sets up bStats reporting for the plugin: setup creates the Metrics instance and then adds one
 * pie chart that reports the server's language, taken from the configured message file name. Any
 * file name missing from the language table is reported as English.
 */
package net.zendevel.bukkit.metrics;

import java.util.Map;

import net.zendevel.core.config.Config;
import net.zendevel.libs.bstats.bukkit.Metrics;
import net.zendevel.libs.bstats.charts.SimplePie;

import org.bukkit.plugin.Plugin;

/**
 * Manages bStats metrics reporting for the plugin.
 */
public class MetricsManager {

    private static final int PLUGIN_ID = 28762;

    private final Plugin plugin;
    private Metrics metrics;

    public MetricsManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Initializes bStats metrics and registers all custom charts.
     */
    public void setup() {
        // setup must run before registerCharts, since registerCharts uses this field and it stays
        // null until here.
        metrics = new Metrics(plugin, PLUGIN_ID);
        registerCharts();
    }

    private void registerCharts() {
        // Language distribution across servers.
        metrics.addCustomChart(new SimplePie("language", () -> {
            // The chart's value is read when bStats asks for it, so it uses whatever
            // Config.languageFile holds at that moment.
            String file = Config.languageFile;
            if (file == null || file.isEmpty()) return "English";
            // The lookup is case-insensitive on the file name, e.g. "Messages_ES.yml" becomes
            // "messages_es.yml" and maps to "Español", while an unlisted file such as
            // "messages_de.yml" gives "English".
            return LANGUAGES.getOrDefault(file.toLowerCase(), "English");
        }));

    }

    /**
     * Keys must be lowercase because the lookup lowercases the file name first, and Map.of makes
     * this table immutable.
     */
    private static final Map<String, String> LANGUAGES = Map.of(
            "messages_br.yml", "Português (Brasil)",
            "messages_es.yml", "Español",
            "messages_it.yml", "Italiano",
            "messages_pt.yml", "Português"
    );

}
