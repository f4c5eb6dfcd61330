// Stand-in for the Paper API (org.bukkit.projectiles.ProjectileSource): what a projectile's shooter is.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
