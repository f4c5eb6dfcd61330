/*
 * Runs an in-memory MongoDB server on a local port for each test and checks the MongoDB death-log
 * storage three ways. The first test goes through a running host and a restart, the second uses
 * the storage class and the log manager directly, and the third uses the factory that picks a
 * storage from the live config. Documents are read with a separate client, so what landed in the
 * collection is checked apart from the plugin's own reads.
 */
package net.zendevel.core.database;

import static net.zendevel.core.database.YamlDeathLogStorageTest.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import net.zendevel.TestServer;
import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.core.config.managers.ConfigManager;
import net.zendevel.core.database.types.MongoDeathLogStorage;
import net.zendevel.core.database.types.YamlDeathLogStorage;
import net.zendevel.libs.bson.Document;
import net.zendevel.libs.mongodb.client.MongoClient;
import net.zendevel.libs.mongodb.client.MongoClients;
import net.zendevel.libs.mongodb.client.MongoCollection;
import standin.paper.PaperHost;

// Death log, MongoDB side: the configured database holds the deaths and serves them after a restart.
class MongoDeathLogStorageTest {
    /**
     * Started before and shut down after every test, so no documents carry over between tests.
     */
    private MongoServer server;
    private String uri;

    @BeforeEach
    void startMongo() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        uri = "mongodb://" + address.getHostString() + ":" + address.getPort();
    }

    @AfterEach
    void stopMongo() {
        server.shutdownNow();
    }

    @Test
    void deathsLandInMongoAndShowAfterRestart(@TempDir Path dir) throws Exception {
        // Both the storage method and the mongodb switch are set; the factory test shows that
        // MONGODB alone falls back to YAML.
        Object[] settings = {"death-log.storage-method", "MONGODB", "death-log.mongodb.enabled", true, "death-log.mongodb.uri", uri};
        PaperHost host = TestServer.start(dir, settings);
        try (MongoClient client = MongoClients.create(uri)) {
            assertTrue(host.output().stream().anyMatch(l -> l.contains("Database backend initialized: MONGODB")), host.output().toString());
            // Steve holds named golden apples when killed, so the stored inventory can be checked
            // after the restart.
            for (String line : List.of("join Alex", "join Steve", "give Steve GOLDEN_APPLE 5 Snack", "hit Steve 25 ENTITY_ATTACK by Alex"))
                host.run(line);
            MongoCollection<Document> logs = client.getDatabase("deathannouncer").getCollection("death_logs");
            assertEquals(1, logs.countDocuments());
            Document doc = logs.find().first();
            assertEquals("Steve|Alex|ENTITY_ATTACK", doc.getString("victim") + "|" + doc.getString("killer") + "|" + doc.getString("cause"));
            // No YAML log file is created while MongoDB holds the deaths.
            assertFalse(new File(dir.toFile(), "plugins/DeathAnnouncer/deathlogs.yml").exists());
            host.stop();
            // Same directory and settings as before, and no YAML file exists, so the entry listed
            // next comes from the database.
            host = TestServer.start(dir, settings);
            host.run("join Alex");
            host.run("op Alex");
            List<String> out = host.run("Alex: /deathannouncer logs all");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alex]   slot 0: PLAYER_HEAD \"☠ Steve\" [Killer: Alex | Cause: ENTITY_ATTACK")), out.toString());
            // The click output lists the stored inventory, with the apples in slot 5.
            assertTrue(host.run("click Alex 0").contains("[Alex]   slot 5: GOLDEN_APPLE \"Snack\""));
        } finally {
            host.stop();
        }
    }

    @Test
    void entriesRoundTripNewestFirst() {
        try (MongoClient client = MongoClients.create(uri)) {
            MongoDeathLogStorage storage = new MongoDeathLogStorage(client, "db", "logs");
            // older has no killer and a trailing string; newer has a killer and null in that
            // place.
            DeathLogEntry older = new DeathLogEntry(UUID.randomUUID(), "Quinn", null, null, "DROWNING", "Air", "API", 1000L,
                    "world_nether", 1, -2, 3, "SU5W");
            DeathLogEntry newer = new DeathLogEntry(UUID.randomUUID(), "Rex", UUID.randomUUID(), "Kim", "ENTITY_ATTACK", "Axe",
                    "DEATH_ANNOUNCER", 2000L, "world", 4, 5, 6, null);
            storage.save(older);
            storage.save(newer);
            MongoCollection<Document> raw = client.getDatabase("db").getCollection("logs");
            // Two raw documents are added: the newest by time holds only a time, and Old has the
            // string "null" as killer UUID and no cause, world or coordinates.
            raw.insertOne(new Document("time", 3000L));
            raw.insertOne(new Document("victim", "Old").append("killer-uuid", "null").append("time", 500L));
            List<String> expected = List.of(describe(newer), describe(older));
            // loadRecent(3) is expected to give only the two saved entries. Of the three newest
            // documents by time, the bare one at 3000 is not returned, and Old at 500 is past the
            // limit.
            assertEquals(expected, storage.loadRecent(3).stream().map(YamlDeathLogStorageTest::describe).toList());
            // The manager built with 10 also loads Old, after the two saved entries.
            List<DeathLogEntry> loaded = new DeathLogManager(storage, 10).getLogs();
            assertEquals(expected, loaded.subList(0, 2).stream().map(YamlDeathLogStorageTest::describe).toList());
            DeathLogEntry old = loaded.get(2);
            assertNull(old.getKillerUUID());
            // The missing fields come back as CUSTOM, world and 0, and the "null" string as a null
            // killer UUID.
            assertEquals("Old|CUSTOM|world|0", old.getVictimName() + "|" + old.getCause() + "|" + old.getWorld() + "|" + old.getX());
        }
    }

    @Test
    void factoryChoosesStorageFromConfig(@TempDir Path dir) throws Exception {
        PaperHost host = TestServer.start(dir);
        try {
            // The live config is changed in place between factory calls, so each create() sees the
            // new values.
            FileConfiguration config = ConfigManager.getConfig();
            assertInstanceOf(YamlDeathLogStorage.class, DeathLogStorageFactory.create());
            config.set("death-log.storage-method", "MONGODB");
            config.set("death-log.mongodb.uri", uri);
            List<String> before = host.output();
            assertInstanceOf(YamlDeathLogStorage.class, DeathLogStorageFactory.create());
            // Only lines printed after the snapshot are searched for the fallback notice.
            assertTrue(host.output().subList(before.size(), host.output().size()).stream().anyMatch(l -> l.contains("MongoDB disabled, using YAML.")));
            config.set("death-log.mongodb.enabled", true);
            DeathLogStorage mongo = DeathLogStorageFactory.create();
            assertInstanceOf(MongoDeathLogStorage.class, mongo);
            mongo.shutdown();
            // An unknown method such as SQL falls back to YAML.
            config.set("death-log.storage-method", "SQL");
            assertInstanceOf(YamlDeathLogStorage.class, DeathLogStorageFactory.create());
            config.set("death-log.enabled", false);
            // With the death log off, the factory returns no storage.
            assertNull(DeathLogStorageFactory.create());
        } finally {
            host.stop();
        }
    }
}
