/*
 * Holds one process-wide executor of five daemon threads named "pool". addTask queues a Runnable
 * and returns at once; tasks beyond five wait in the pool's unbounded queue.
 */
package com.renrorio.employment.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The app's shared pool for network and disk work. */
public class ThreadPoolManager {
	private static final ThreadPoolManager instance = new ThreadPoolManager();
	private final ExecutorService pool = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "pool");
					// Daemon threads do not keep the process's VM alive.
					t.setDaemon(true);
					return t;
				}
			});

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
