// Stand-in for the Paper API (io.papermc.paper.threadedregions.scheduler.EntityScheduler): tasks that follow one
// entity, run on the region scheduler while the entity is valid, else its retired callback runs.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runDelayed(plugin, task, retired, 0);
    }

    // Null when the entity is already gone, as Folia answers.
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        if (!entity.isValid()) return null;
        // The global scheduler runs it here; Folia uses the entity's own region.
        return Bukkit.getGlobalRegionScheduler().runDelayed(plugin, t -> {
            if (entity.isValid()) task.accept(t);
            else if (retired != null) retired.run();
        }, delayTicks);
    }
}
