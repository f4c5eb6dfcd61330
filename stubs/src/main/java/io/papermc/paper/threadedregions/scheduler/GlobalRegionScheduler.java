// Stand-in for the Paper API (io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler): delays in ticks of 50 ms.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);
    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks);
    void cancelTasks(Plugin plugin);
}
