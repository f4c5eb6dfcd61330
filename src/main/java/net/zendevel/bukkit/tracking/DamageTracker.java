/*
 * Keeps, per player UUID, a short history of the damage that player took, with amount, cause,
 * source name and time. Each damage event resolves a display name for the source and appends a
 * record, and records older than the configured track duration are pruned both on each add and on
 * each read. A quit drops the player's history. The history map is static, so every instance and
 * the static readers share it.
 */
package net.zendevel.bukkit.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zendevel.core.config.Config;
import net.zendevel.core.config.managers.ConfigManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Rastreia o histórico de dano recebido por cada jogador.
 * Armazena fontes, causas e quantidades.
 */
public class DamageTracker implements Listener {

    /**
     * Immutable snapshot of one hit; the timestamp is taken at construction and is what expiry is
     * measured against.
     */
    public static class DamageRecord {
        private final double amount;
        private final EntityDamageEvent.DamageCause cause;
        private final String sourceName;
        private final boolean isCustomName;
        private final long timestamp;

        public DamageRecord(double amount, EntityDamageEvent.DamageCause cause, String sourceName, boolean isCustomName) {
            this.amount = amount;
            this.cause = cause;
            this.sourceName = sourceName;
            this.isCustomName = isCustomName;
            this.timestamp = System.currentTimeMillis();
        }

        public double getAmount() { return amount; }
        public EntityDamageEvent.DamageCause getCause() { return cause; }
        public String getSourceName() { return sourceName; }
        public boolean isCustomName() { return isCustomName; }
        public long getTimestamp() { return timestamp; }
    }

    /**
     * Internal pair returned by resolveSource: the display name and whether it should be shown as
     * written.
     */
    private static class SourceResult {
        final String name;
        final boolean isCustom;

        SourceResult(String name, boolean isCustom) {
            this.name = name;
            this.isCustom = isCustom;
        }
    }

    private static final Map<UUID, List<DamageRecord>> damageHistory = new ConcurrentHashMap<>();

    /**
     * MONITOR with ignoreCancelled means only hits that survived other handlers are recorded, and
     * getFinalDamage already includes their changes.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageEvent event) {
        // Tracking stops only when both the damage recap (default true if the key is missing) and
        // assists are off; either feature alone keeps it running.
        if (!ConfigManager.getConfig().getBoolean("features.damage-recap.enabled", true) && !Config.assistEnabled) {
            return;
        }

        if (!(event.getEntity() instanceof Player player)) return;

        double damage = event.getFinalDamage();
        // Hits whose final damage is zero or less, e.g. fully absorbed ones, are not recorded.
        if (damage <= 0) return;

        EntityDamageEvent.DamageCause cause = event.getCause();
        SourceResult result = resolveSource(event);

        // compute creates the list on a player's first hit and does the add and prune in one step
        // for that key.
        damageHistory.compute(player.getUniqueId(), (uuid, list) -> {
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(new DamageRecord(damage, cause, result.name, result.isCustom));
            // Pruning on every add keeps each list limited to hits inside the track window.
            cleanOldRecords(list);

            return list;
        });
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // History is per session; a player who rejoins starts empty.
        damageHistory.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Order matters: a direct player beats a projectile, a projectile is credited to its shooter,
     * and custom names beat entity type names. Player and custom names count as custom, so the
     * recap shows them as written.
     */
    private SourceResult resolveSource(EntityDamageEvent event) {
        // Damage with no entity behind it, such as a fall, is named by its cause (e.g. "FALL") and
        // is not custom.
        if (event instanceof EntityDamageByEntityEvent edbe) {
            Entity damager = edbe.getDamager();
            
            if (damager instanceof Player p) {
                return new SourceResult(p.getName(), true);
            }
            // A shooter that is not an entity does not match here, so the projectile itself is
            // named by the later checks.
            if (damager instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) {
                if (shooter instanceof Player p) {
                    return new SourceResult(p.getName(), true);
                }
                if (shooter.getCustomName() != null) {
                    return new SourceResult(shooter.getCustomName(), true);
                }
                return new SourceResult(shooter.getType().name(), false);
            }
            if (damager.getCustomName() != null) {
                return new SourceResult(damager.getCustomName(), true);
            }
            
            return new SourceResult(damager.getType().name(), false);
        }
        return new SourceResult(event.getCause().name(), false);
    }

    private static void cleanOldRecords(List<DamageRecord> list) {
        long now = System.currentTimeMillis();
        int trackSeconds = ConfigManager.getConfig().getInt("features.damage-recap.track-duration", 15);
        // Multiplying by 1000L keeps the math in long; the default 15 gives 15000 ms, and a record
        // exactly 15000 ms old is kept because the test below is strictly greater.
        long expireTimeMs = trackSeconds * 1000L;
        
        list.removeIf(record -> (now - record.getTimestamp()) > expireTimeMs);
    }

    public static List<DamageRecord> getRecentDamage(UUID uuid) {
        List<DamageRecord> list = damageHistory.get(uuid);
        if (list == null) return Collections.emptyList();
        
        // Expired records are removed from the stored list itself before copying.
        cleanOldRecords(list);
        
        // Callers get a copy, so changing it does not touch the stored history.
        return new ArrayList<>(list);
    }

    public static void clearHistory(UUID uuid) {
        damageHistory.remove(uuid);
    }
}
