/*
 * Starts a bStats metrics instance for the plugin and adds a pie chart that reports which language
 * file the configuration names. Callers construct the manager and then call setup, because the
 * chart needs the metrics object that setup creates.
 */
package net.zendevel.metrics;

import java.util.Map;

import net.zendevel.config.Config;
import net.zendevel.libs.bstats.bukkit.Metrics;
import net.zendevel.libs.bstats.charts.SimplePie;

import org.bukkit.plugin.Plugin;

public class MetricsManager {
    // bStats plugin id
    private static final int PLUGIN_ID = 0;
    private final Plugin plugin;
    private Metrics metrics;

    public MetricsManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public void setup() {
        this.metrics = new Metrics(plugin, PLUGIN_ID);

        registerCharts();
    }

    private void registerCharts() {
        metrics.addCustomChart(new SimplePie("language", () -> {
            // The lambda reads the static config value each time the chart is sampled, so a
            // changed value shows up in later reports.
            String file = Config.languageFile;

            if (file == null || file.isEmpty()) {
                return "English";
            }

            // The name is lowercased before the lookup, so MESSAGES_ES.YML maps to Español, while
            // a name not in the map, such as messages_fr.yml, reports English.
            return LANGUAGES.getOrDefault(file.toLowerCase(), "English");
        }));
    }

    private static final Map<String, String> LANGUAGES = Map.of(
            "messages_br.yml", "Português (Brasil)",
            "messages_es.yml", "Español",
            "messages_it.yml", "Italiano",
            "messages_pt.yml", "Português"
    );

}
