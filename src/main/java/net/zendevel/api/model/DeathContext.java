package net.zendevel.api.model;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

/**
 * What a death message provider is given about one death. Killer and weapon are null when there
 * is no killing player or it held nothing; killerName may still name a mob.
 */
public class DeathContext {

    private final Player victim;
    private final Player killer;
    private final String killerName;
    private final EntityDamageEvent.DamageCause cause;
    private final ItemStack weapon;

    public DeathContext(Player victim, Player killer, String killerName, EntityDamageEvent.DamageCause cause, ItemStack weapon) {
        this.victim = victim;
        this.killer = killer;
        this.killerName = killerName;
        this.cause = cause;
        this.weapon = weapon;
    }

    public Player getVictim() {
        return victim;
    }

    public Player getKiller() {
        return killer;
    }

    public String getKillerName() {
        return killerName;
    }

    public EntityDamageEvent.DamageCause getCause() {
        return cause;
    }

    public ItemStack getWeapon() {
        return weapon;
    }
}
