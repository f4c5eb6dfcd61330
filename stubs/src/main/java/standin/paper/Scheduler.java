// Part of the Paper host stand-in: the server thread with its 50 ms ticks running the sync tasks in order,
// and the Java executors behind Bukkit's async tasks and Paper's async, global-region and entity schedulers.
package standin.paper;

import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private static final long TICK_NANOS = 50_000_000L;

    private final Logger logger;
    private final PriorityQueue<Task> queue = new PriorityQueue<>();
    private final Set<Task> live = ConcurrentHashMap.newKeySet();
    private final AtomicLong counter = new AtomicLong();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, r -> daemon(r, "Paper Async Scheduler Thread"));
    private final ScheduledExecutorService region = Executors.newSingleThreadScheduledExecutor(r -> regionThread = daemon(r, "Region Scheduler Thread"));
    private final Thread server = new Thread(this::loop, "Server thread");
    private volatile Thread regionThread;
    private volatile boolean running = true;
    private long tick;

    final AsyncScheduler asyncScheduler = new AsyncScheduler() {
        @Override
        public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
            return runDelayed(plugin, task, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
            return later(async, this, plugin, task::accept, delay, unit);
        }

        @Override
        public void cancelTasks(Plugin plugin) {
            cancel(plugin, this);
        }
    };

    final GlobalRegionScheduler regionScheduler = new GlobalRegionScheduler() {
        @Override
        public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
            return runDelayed(plugin, task, 0);
        }

        @Override
        public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
            // Paper runs global-region tasks on the server thread at tick boundaries and rejects a
            // delay below one tick with IllegalArgumentException; here they run on a separate
            // thread after delayTicks times 50 wall-clock milliseconds, so a delay of zero or less
            // runs at once and never waits for the sync ticks.
            return later(region, this, plugin, task::accept, delayTicks * 50, TimeUnit.MILLISECONDS);
        }

        @Override
        public void cancelTasks(Plugin plugin) {
            cancel(plugin, this);
        }
    };

    final class Task implements BukkitTask, ScheduledTask, Comparable<Task> {
        private final Object kind;
        private final Plugin plugin;
        private final Consumer<Task> body;
        private final long period;
        private final long order = counter.incrementAndGet();
        private long due;
        private volatile boolean cancelled;
        private volatile Future<?> future;

        private Task(Object kind, Plugin plugin, Consumer<Task> body, long due, long period) {
            this.kind = kind;
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
            live.remove(this);
        }

        @Override
        public int compareTo(Task o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(order, o.order);
        }

        private void run() {
            if (cancelled) return;
            try {
                body.accept(this);
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + order + " for " + (plugin == null ? "the server" : plugin.getDescription().getFullName()) + " generated an exception", e);
            }
            if (period <= 0) live.remove(this);
        }
    }

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    void start() {
        server.start();
    }

    boolean isRunning() {
        return running;
    }

    boolean isOwnedByCurrentThread() {
        return Thread.currentThread() == server || Thread.currentThread() == regionThread;
    }

    // Runs job on the server thread, then waits for the sync tasks due by then (after the extra ticks job
    // returns) and for the region tasks queued meanwhile.
    void call(LongSupplier job) {
        if (!running) throw new IllegalStateException("The server has stopped");
        CompletableFuture<Void> done = new CompletableFuture<>();
        sync(null, t -> {
            try {
                barrier(done, job.getAsLong());
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        }, 0, 0);
        done.join();
        try {
            region.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void barrier(CompletableFuture<Void> done, long delay) {
        sync(null, t -> {
            if (pending()) barrier(done, 0);
            else done.complete(null);
        }, delay, 0);
    }

    void stop() {
        running = false;
        synchronized (queue) {
            queue.notifyAll();
        }
        try {
            server.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        async.shutdownNow();
        region.shutdownNow();
    }

    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        try {
            while (running) {
                for (Task t; (t = poll()) != null; ) {
                    t.run();
                    if (t.period > 0 && !t.cancelled) {
                        synchronized (queue) {
                            t.due = tick + t.period;
                            queue.add(t);
                        }
                    }
                }
                synchronized (queue) {
                    for (long wait; running && !pending() && (wait = next - System.nanoTime()) > 0; ) {
                        queue.wait(wait / 1_000_000, (int) (wait % 1_000_000));
                    }
                    if (System.nanoTime() - next >= 0) {
                        tick++;
                        next += TICK_NANOS;
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean pending() {
        synchronized (queue) {
            Task t = queue.peek();
            return t != null && t.due <= tick;
        }
    }

    private Task poll() {
        synchronized (queue) {
            return pending() ? queue.poll() : null;
        }
    }

    private Task sync(Plugin plugin, Consumer<Task> body, long delay, long period) {
        synchronized (queue) {
            Task t = new Task(this, plugin, body, tick + Math.max(0, delay), period);
            queue.add(t);
            live.add(t);
            queue.notifyAll();
            return t;
        }
    }

    private Task later(ScheduledExecutorService executor, Object kind, Plugin plugin, Consumer<Task> body, long delay, TimeUnit unit) {
        Task t = new Task(kind, plugin, body, 0, 0);
        live.add(t);
        t.future = executor.schedule(t::run, delay, unit);
        return t;
    }

    private void cancel(Plugin plugin, Object kind) {
        live.stream().filter(t -> t.plugin == plugin && t.kind == kind).forEach(Task::cancel);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Unlike CraftBukkit, which throws IllegalArgumentException for a null plugin or task and
        // IllegalPluginAccessException for a disabled plugin, this accepts any plugin, including
        // null, which the task's exception log names as the server.
        return sync(plugin, t -> task.run(), 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return sync(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return sync(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return later(async, this, plugin, t -> task.run(), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        cancel(plugin, this);
    }
}
