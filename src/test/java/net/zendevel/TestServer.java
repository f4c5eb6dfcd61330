package net.zendevel;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.paper.PaperHost;

/**
 * Starts the Paper stand-in in a fresh server folder, with the bundled config.yml changed by the
 * given path/value pairs before the plug-in first reads it. It returns once the start's async network work (update
 * check, five translation loads) has failed, so its lines end before the test's own.
 */
public final class TestServer {

    public static PaperHost start(Path dir, boolean placeholderApi, Object... settings) throws IOException, InterruptedException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(
                TestServer.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        // Settings must come in path/value pairs. An odd count throws on settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        // The file is written before the host starts, so the plug-in reads the changed values on
        // its first load.
        config.save(new File(dir.toFile(), "plugins/DeathAnnouncer/config.yml"));
        PaperHost host = PaperHost.start(dir.toFile(), placeholderApi);
        // Waits up to 400 × 25 ms = 10 s for five en_us fallback errors and the failed update
        // check. On timeout it returns anyway, without asserting.
        for (int i = 0; i < 400 && !(host.output().stream().filter(l -> l.contains("Error loading language en_us")).count() == 5
                && host.output().stream().anyMatch(l -> l.contains("Could not check for updates"))); i++) Thread.sleep(25);
        return host;
    }

    public static PaperHost start(Path dir, Object... settings) throws IOException, InterruptedException {
        return start(dir, true, settings);
    }
}
