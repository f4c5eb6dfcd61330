/*
 * Decides whether a player's death should be left unannounced: true means skip. Checks run
 * cheapest first: global output switches, cancellation and vanish, then the world list, then the
 * last damage cause and the entity behind it. A check only applies when its filter is enabled.
 */
package net.zendevel.bukkit.events;

import net.zendevel.bukkit.hooks.VanishHook;
import net.zendevel.core.config.Config;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathFilter {
    public static boolean shouldCancel(Player player, PlayerDeathEvent event) {
        // If all four output channels are off, there is nothing to show, so the death is skipped
        // just like a cancelled event or a vanished player.
        if (!(Config.chatEnabled || Config.actionBarEnabled || Config.titleEnabled || Config.bossBarEnabled)
                || event.isCancelled() || isVanish(player)) return true;

        // The world name is lowercased before the lookup, so worldFiltersList must hold lowercase
        // names to ever match.
        if (Config.worldFiltersEnabled && !Config.worldFiltersList.contains(player.getWorld().getName().toLowerCase()))
            return true;

        final EntityDamageEvent lastDamage = event.getEntity().getLastDamageCause();
        // With no recorded damage cause, the cause and entity filters cannot be judged, so the
        // death is announced even if those filters are on.
        if (lastDamage == null) return false;

        final EntityDamageEvent.DamageCause cause = lastDamage.getCause();
        // Matches against the enum constant name, e.g. FALL or ENTITY_ATTACK, so list entries must
        // be in that uppercase form.
        if (Config.causeFiltersEnabled && !Config.causeFiltersList.contains(cause.name())) return true;

        if (Config.entityFiltersEnabled) {
            final String entityName;
            if (lastDamage instanceof EntityDamageByEntityEvent edbe) {
                final Entity damager = edbe.getDamager();

                if (damager instanceof Projectile proj) {
                    // A projectile is credited to its shooter when the shooter is an entity, so a
                    // skeleton's arrow counts as SKELETON; a shooterless projectile counts as its
                    // own type, e.g. ARROW.
                    entityName = proj.getShooter() instanceof Entity shooter ? shooter.getType().name() : damager.getType().name();
                } else {
                    entityName = damager.getType().name();
                }
            } else {
                // For damage not caused by an entity, this is the type of the damaged entity, i.e.
                // the victim, so such deaths match the entry PLAYER.
                entityName = lastDamage.getEntityType().name();
            }

            return !Config.entityFiltersList.contains(entityName);
        }

        return false;
    }

    private static boolean isVanish(Player p) {
        return VanishHook.isPlayerVanished(p);
    }
}
