// Stand-in for the Paper API (org.bukkit.entity.Arrow): the projectile the host's "arrow" hits use.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Arrow extends Projectile {
    public Arrow(Location location, ProjectileSource shooter) {
        super(EntityType.ARROW, location, shooter);
    }
}
