// Stand-in for the Paper API (org.bukkit.entity.HumanEntity): the type inventory events name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
    public HumanEntity(UUID id, Location location) {
        super(EntityType.PLAYER, id, location);
    }
}
