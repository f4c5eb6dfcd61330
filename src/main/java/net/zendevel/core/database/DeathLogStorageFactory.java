/*
 * Chooses and builds the death log backend from the cached config.yml, so it must run after
 * ConfigManager has loaded that file. It returns null when the death log is off. It returns
 * MongoDB storage only when storage-method resolves to MONGODB and the mongodb.enabled flag is
 * true; every other case gets YAML storage.
 */
package net.zendevel.core.database;

import java.util.Objects;

import net.zendevel.DeathAnnouncer;
import net.zendevel.core.config.managers.ConfigManager;
import net.zendevel.core.database.types.MongoDeathLogStorage;
import net.zendevel.core.database.types.YamlDeathLogStorage;
import net.zendevel.libs.mongodb.client.MongoClient;
import net.zendevel.libs.mongodb.client.MongoClients;
import net.zendevel.utils.Utils;

public class DeathLogStorageFactory {
    public static DeathLogStorage create() {
        DeathAnnouncer.Log(Utils.c("&fLoading DeathLog database module..."));

        // death log disabled entirely
        if (!ConfigManager.getConfig().getBoolean("death-log.enabled")) {
            DeathAnnouncer.Log(Utils.c("&c| DeathLog module is currently disabled."));
            // Callers receive null here rather than a do-nothing backend, and must check for it.
            return null;
        }

        // death log enabled
        DeathLogStorageType type = DeathLogStorageType.fromConfig(
                ConfigManager.getConfig().getString("death-log.storage-method", "YAML")
        );

        // An unknown or missing storage-method has already fallen back to YAML inside fromConfig.
        if (type == DeathLogStorageType.MONGODB) {
            if (!ConfigManager.getConfig().getBoolean("death-log.mongodb.enabled")) {
                // Choosing MONGODB while the mongodb section is switched off falls back to the
                // file backend with a warning instead of failing.
                DeathAnnouncer.getInstance().getLogger().warning("| MongoDB disabled, using YAML.");
                return new YamlDeathLogStorage();
            }

            // A missing uri key throws NullPointerException here instead of falling back to YAML.
            MongoClient client = MongoClients.create(Objects.requireNonNull(ConfigManager.getConfig().getString("death-log.mongodb.uri")));
            DeathAnnouncer.Log(Utils.c("&c| Database backend initialized: MONGODB &8(Ready)"));
            return new MongoDeathLogStorage(
                    client,
                    ConfigManager.getConfig().getString("death-log.mongodb.database"),
                    ConfigManager.getConfig().getString("death-log.mongodb.collection")
            );
        }

        DeathAnnouncer.Log(Utils.c("&c| Database backend initialized: YAML &8(Ready)"));
        return new YamlDeathLogStorage();
    }
}
