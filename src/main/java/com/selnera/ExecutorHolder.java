/*
 * Holds one set of thread pools for the whole process, built eagerly when the class is first
 * initialised and reached through getInstance. Each plain pool has a single thread fed by an
 * unbounded LinkedBlockingQueue, so tasks sent to one pool run one at a time in submission order.
 * Separate pools run independently of each other, so work on one never waits behind work queued on
 * another.
 */
package com.selnera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    /**
     * Created in the static initialiser, so every getInstance caller gets the same object without
     * locking; nothing in this class shuts the pools down.
     */
    private static ExecutorHolder instance = new ExecutorHolder();

    /**
     * Fields are public and non-final, so callers reach the pools directly and could also replace
     * them.
     */
    public ScheduledThreadPoolExecutor retryScheduler;
    public ExecutorService ioExecutor;
    public ExecutorService networkExecutor;
    public ExecutorService logExecutor;
    public ExecutorService cacheExecutor;
    public ExecutorService configExecutor;
    public ExecutorService tokenExecutor;
    public ExecutorService reportExecutor;
    public ExecutorService callbackExecutor;
    public ExecutorService taskExecutor;
    public ExecutorService testingExecutor;
    public ExecutorService backgroundExecutor;
    public ScheduledThreadPoolExecutor scheduledExecutor;

    private ExecutorHolder() {
        // Core and maximum size are both 1, so there is exactly one thread. Core threads do not
        // time out by default, so the zero keep-alive has no effect. The unbounded queue means
        // execute does not reject tasks for lack of space.
        this.ioExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.networkExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.logExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.cacheExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.configExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.tokenExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.reportExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.callbackExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.taskExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.testingExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.backgroundExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        // One thread for delayed or periodic work, so scheduled tasks on this executor never
        // overlap.
        this.scheduledExecutor = new ScheduledThreadPoolExecutor(1);
        this.retryScheduler = new ScheduledThreadPoolExecutor(1);
    }

    public static ExecutorHolder getInstance() {
        return instance;
    }
}
