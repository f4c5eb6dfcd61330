/*
 * Chooses the death log backend from config.yml, which ConfigManager must already have loaded. It
 * returns null when death-log.enabled is false. It returns MongoDB only when the storage method is
 * MONGODB and death-log.mongodb.enabled is true. Every other case gets YAML, including an unknown
 * method name.
 */
package net.zendevel.deathlog.database;

import java.util.Objects;

import net.zendevel.DeathAnnouncer;
import net.zendevel.config.managers.ConfigManager;
import net.zendevel.deathlog.database.types.MongoDeathLogStorage;
import net.zendevel.deathlog.database.types.YamlDeathLogStorage;
import net.zendevel.libs.mongodb.client.MongoClient;
import net.zendevel.libs.mongodb.client.MongoClients;
import net.zendevel.utils.Utils;

public class DeathLogStorageFactory {

    public static DeathLogStorage create() {

        DeathAnnouncer.Log(Utils.c("&fLoading DeathLog database module..."));

        if (!ConfigManager.getConfig().getBoolean("death-log.enabled")) {
            DeathAnnouncer.Log(Utils.c("&c| DeathLog module is currently disabled."));
            return null;
        }

        // A missing key defaults to "YAML", and fromConfig maps any unrecognised name to YAML as
        // well.
        DeathLogStorageType type = DeathLogStorageType.fromConfig(
                ConfigManager.getConfig().getString("death-log.storage-method", "YAML"));

        if (type == DeathLogStorageType.MONGODB) {

            if (!ConfigManager.getConfig().getBoolean("death-log.mongodb.enabled")) {
                DeathAnnouncer.getInstance().getLogger().warning("| MongoDB disabled, using YAML.");
                return new YamlDeathLogStorage();
            }

            // requireNonNull makes a missing uri fail here with a NullPointerException. The client
            // is handed to the storage, whose shutdown closes it.
            MongoClient client = MongoClients.create(
                    Objects.requireNonNull(
                            ConfigManager.getConfig().getString("death-log.mongodb.uri")));

            DeathAnnouncer.Log(Utils.c("&c| Database backend initialized: MONGODB " + "&8(Ready)"));

            return new MongoDeathLogStorage(
                    client,
                    ConfigManager.getConfig().getString("death-log.mongodb.database"),
                    ConfigManager.getConfig().getString("death-log.mongodb.collection"));
        }

        DeathAnnouncer.Log(Utils.c("&c| Database backend initialized: YAML &8(Ready)"));
        return new YamlDeathLogStorage();
    }
}
