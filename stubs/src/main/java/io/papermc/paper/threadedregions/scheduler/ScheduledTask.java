// Stand-in for the Paper API (io.papermc.paper.threadedregions.scheduler.ScheduledTask).
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
