/*
 * Stores each death as a flat document in one MongoDB collection, with UUIDs as strings and "time"
 * as the sort key. load takes up to the 1000 newest documents and gives them to the manager oldest
 * first. loadRecent returns entries newest first, up to a limit. Both reads convert through
 * documentToEntry, which fills defaults for missing fields and skips documents without a victim
 * name. The client passed in is closed by shutdown.
 */
package net.zendevel.core.database.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.core.database.DeathLogStorage;
import net.zendevel.libs.bson.Document;
import net.zendevel.libs.mongodb.client.MongoClient;
import net.zendevel.libs.mongodb.client.MongoCollection;
import net.zendevel.libs.mongodb.client.MongoCursor;
import net.zendevel.libs.mongodb.client.MongoDatabase;

public class MongoDeathLogStorage implements DeathLogStorage {

    private final MongoClient client;
    private final MongoCollection<Document> collection;

    public MongoDeathLogStorage(MongoClient client, String database, String collectionName) {
        this.client = client;
        MongoDatabase db = client.getDatabase(database);
        this.collection = db.getCollection(collectionName);

        // create index for faster queries
        try {
            // A descending index on time matches the sort used by both reads; if creating it
            // fails, the error is ignored and construction goes on.
            this.collection.createIndex(new Document("time", -1));
        } catch (Exception ignored) {}
    }

    @Override
    public void save(DeathLogEntry entry) {
        // Null UUIDs are stored as BSON null, and documentToEntry reads null and the text "null"
        // alike as no killer.
        Document doc = new Document()
                .append("victim-uuid", entry.getVictimUUID() != null ? entry.getVictimUUID().toString() : null)
                .append("victim", entry.getVictimName())
                .append("killer-uuid", entry.getKillerUUID() != null ? entry.getKillerUUID().toString() : null)
                .append("killer", entry.getKillerName())
                .append("cause", entry.getCause())
                .append("weapon", entry.getWeapon())
                .append("source", entry.getSource())
                .append("time", entry.getTimestamp())
                .append("world", entry.getWorld())
                .append("x", entry.getX())
                .append("y", entry.getY())
                .append("z", entry.getZ())
                .append("inventory", entry.getInventoryData());

        collection.insertOne(doc);
    }

    @Override
    public void load(DeathLogManager manager) {
        List<Document> docs = new ArrayList<>();
        // Sorting newest first and then limiting keeps the most recent 1000: with 1500 stored, the
        // oldest 500 are never loaded.
        MongoCursor<Document> cursor = collection.find()
                .sort(new Document("time", -1))
                .limit(1000)
                .iterator();
        while (cursor.hasNext()) {
            docs.add(cursor.next());
        }

        // insert in reverse order (oldest first)
        Collections.reverse(docs);
        for (Document doc : docs) {
            DeathLogEntry entry = documentToEntry(doc);
            if (entry != null) {
                manager.loadLog(entry);
            }
        }
    }

    @Override
    public List<DeathLogEntry> loadRecent(int limit) {
        List<DeathLogEntry> recentLogs = new ArrayList<>();
        MongoCursor<Document> cursor = collection.find()
                .sort(new Document("time", -1))
                .limit(limit)
                .iterator();
        while (cursor.hasNext()) {
            Document doc = cursor.next();
            DeathLogEntry entry = documentToEntry(doc);
            if (entry != null) {
                recentLogs.add(entry);
            }
        }
        return recentLogs;
    }

    /**
     * Returns null only when the victim name is missing; every other absent field gets a default.
     */
    private DeathLogEntry documentToEntry(Document doc) {
        String victim = doc.getString("victim");
        if (victim == null) return null;

        String vUuidStr = doc.getString("victim-uuid");
        // A missing victim UUID becomes a random one, so it differs on each load.
        UUID victimUUID = vUuidStr != null ? UUID.fromString(vUuidStr) : UUID.randomUUID();

        String kUuidStr = doc.getString("killer-uuid");
        // Null, the text "null" and the empty string all mean there was no killer.
        UUID killerUUID = kUuidStr != null && !kUuidStr.equals("null") && !kUuidStr.isEmpty()
                ? UUID.fromString(kUuidStr)
                : null;

        // Reading as Number accepts int, long or double; intValue truncates, so 12.7 becomes 12.
        Number xNum = doc.get("x", Number.class);
        Number yNum = doc.get("y", Number.class);
        Number zNum = doc.get("z", Number.class);
        Long time = doc.getLong("time");

        // Defaults: a missing cause becomes "CUSTOM", world becomes "world", coordinates become 0
        // and time becomes the current time.
        return new DeathLogEntry(
                victimUUID,
                victim,
                killerUUID,
                doc.getString("killer"),
                doc.getString("cause") != null ? doc.getString("cause") : "CUSTOM",
                doc.getString("weapon"),
                doc.getString("source"),
                time != null ? time : System.currentTimeMillis(),
                doc.getString("world") != null ? doc.getString("world") : "world",
                xNum != null ? xNum.intValue() : 0,
                yNum != null ? yNum.intValue() : 0,
                zNum != null ? zNum.intValue() : 0,
                doc.getString("inventory")
        );
    }

    @Override
    public void shutdown() {
        if (client != null) client.close();
    }
}
