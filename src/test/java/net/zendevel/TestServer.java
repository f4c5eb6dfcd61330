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
 * given path/value pairs before the plug-in first reads it.
 */
public final class TestServer {

    public static PaperHost start(Path dir, boolean placeholderApi, Object... settings) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(
                TestServer.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(new File(dir.toFile(), "plugins/DeathAnnouncer/config.yml"));
        return PaperHost.start(dir.toFile(), placeholderApi);
    }

    public static PaperHost start(Path dir, Object... settings) throws IOException {
        return start(dir, true, settings);
    }
}
