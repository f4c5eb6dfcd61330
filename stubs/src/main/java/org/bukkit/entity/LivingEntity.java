// Stand-in for the Paper API (org.bukkit.entity.LivingEntity): health, killer and equipment held in memory.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private double health = 20;
    private Player killer;

    public LivingEntity(EntityType type, UUID id, Location location) {
        super(type, id, location);
    }

    public double getHealth() { return health; }
    /**
     * Unchecked; Bukkit throws below zero or above max health.
     */
    public void setHealth(double health) { this.health = health; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }

    // Mobs the host spawns hold nothing.
    public EntityEquipment getEquipment() { return () -> new ItemStack(Material.AIR); }
}
