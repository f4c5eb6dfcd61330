// Stand-in for the Paper API (org.bukkit.entity.Entity): an entity's state held in memory.
package org.bukkit.entity;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class Entity {
    private final EntityType type;
    private final UUID id;
    private Location location;
    private String customName;
    private float fallDistance;
    private EntityDamageEvent lastDamageCause;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final EntityScheduler scheduler = new EntityScheduler(this);

    public Entity(EntityType type, UUID id, Location location) {
        this.type = type;
        this.id = id;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always true here; Paper gives false once the entity is dead or removed.
     */
    public boolean isValid() { return true; }
    public EntityScheduler getScheduler() { return scheduler; }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /**
     * Completes at once; Paper's may finish later, after loading chunks.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }
    public void setLastDamageCause(EntityDamageEvent event) { lastDamageCause = event; }

    // One value per owning plug-in and key, as Bukkit keeps them.
    public void setMetadata(String key, MetadataValue value) {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(value);
    }

    public List<MetadataValue> getMetadata(String key) { return List.copyOf(metadata.getOrDefault(key, List.of())); }

    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owner);
    }
}
