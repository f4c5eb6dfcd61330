/*
 * Stores death log entries in one MongoDB collection, one document per death, with UUIDs kept as
 * strings and the timestamp under "time". save inserts a document. load scans the whole collection
 * and hands each usable document to the manager's loadLog, which trims the cache to its size
 * limit. loadRecent asks the server directly for the newest documents by time. This object owns
 * the client it is given and closes it in shutdown.
 */
package net.zendevel.deathlog.database.types;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zendevel.api.model.DeathLogEntry;
import net.zendevel.bukkit.deathlog.DeathLogManager;
import net.zendevel.deathlog.database.DeathLogStorage;
import net.zendevel.libs.bson.Document;
import net.zendevel.libs.mongodb.client.FindIterable;
import net.zendevel.libs.mongodb.client.MongoClient;
import net.zendevel.libs.mongodb.client.MongoCollection;
import net.zendevel.libs.mongodb.client.MongoDatabase;

import org.bukkit.event.entity.EntityDamageEvent;

public class MongoDeathLogStorage implements DeathLogStorage {

    private final MongoClient client;
    private final MongoCollection<Document> collection;

    public MongoDeathLogStorage(MongoClient client, String database, String collection) {
        this.client = client;

        MongoDatabase db = client.getDatabase(database);
        this.collection = db.getCollection(collection);
    }

    @Override
    public void save(DeathLogEntry entry) {

        // These field names must match the ones read back in load and documentToEntry.
        Document doc = new Document()
                .append("victim-uuid", entry.getVictimUUID().toString())
                .append("victim", entry.getVictimName())
                .append("killer-uuid", entry.getKillerUUID() != null ? entry.getKillerUUID().toString() : null)
                .append("killer", entry.getKillerName())
                .append("cause", entry.getCause())
                .append("weapon", entry.getWeapon())
                .append("source", entry.getSource())
                .append("time", entry.getTimestamp());

        collection.insertOne(doc);
    }

    @Override
    public void load(DeathLogManager manager) {

        // find() has no sort, so documents come in whatever order the server returns. Because
        // loadLog adds at the front, the last document read becomes the head, and only the last
        // maxSize documents read stay cached.
        for (Document doc : collection.find()) {

            String victim = doc.getString("victim");
            // Documents without a victim name are skipped.
            if (victim == null) continue;

            String causeRaw = doc.getString("cause");

            EntityDamageEvent.DamageCause cause;
            // A missing cause, or a name that is not in this server's DamageCause, becomes CUSTOM,
            // so loaded entries always carry a valid cause name.
            try {
                cause = (causeRaw != null)
                        ? EntityDamageEvent.DamageCause.valueOf(causeRaw)
                        : EntityDamageEvent.DamageCause.CUSTOM;
            } catch (Exception e) {
                cause = EntityDamageEvent.DamageCause.CUSTOM;
            }

            // Deaths without a killer are stored with a null killer UUID
            String killerRaw = doc.getString("killer-uuid");

            DeathLogEntry log = new DeathLogEntry(
                    UUID.fromString(doc.getString("victim-uuid")),
                    victim,
                    killerRaw != null ? UUID.fromString(killerRaw) : null,
                    doc.getString("killer"),
                    cause.name(),
                    doc.getString("weapon"),
                    doc.getString("source"),
                    doc.getLong("time")
            );

            manager.loadLog(log);
        }
    }

    @Override
    public List<DeathLogEntry> loadRecent(int limit) {

        List<DeathLogEntry> recentLogs = new ArrayList<>();

        // Sorting by time descending puts the newest first. The driver treats a limit of 0 as no
        // limit, so every document is returned.
        FindIterable<Document> result =
                collection.find()
                        .sort(new Document("time", -1))
                        .limit(limit);

        for (Document doc : result) {
            recentLogs.add(documentToEntry(doc));
        }

        return recentLogs;
    }

    /**
     * Unlike load, this passes the cause string through unchecked and does not skip documents that
     * lack a victim name.
     */
    private DeathLogEntry documentToEntry(Document doc) {

        // Reads the stored UUID fields, as load() does
        String killerRaw = doc.getString("killer-uuid");
        return new DeathLogEntry(
                UUID.fromString(doc.getString("victim-uuid")),
                doc.getString("victim"),
                killerRaw != null ? UUID.fromString(killerRaw) : null,
                doc.getString("killer"),
                doc.getString("cause"),
                doc.getString("weapon"),
                doc.getString("source"),
                doc.getLong("time")
        );
    }

    @Override
    public void shutdown() {
        // After this the collection can no longer be used.
        client.close();
    }
}
