/*
 * Runs background work on one process-wide cached thread pool, which reuses idle threads and
 * creates new ones without a fixed limit. Every thread gets a numbered name from the shared
 * factory.
 */
package com.ixraren.protocols.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一线程池
 */
public class ThreadPoolManager {

	public static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// The counter starts at 1 and is shared across the pool, so threads are named
		// "Tvsports_Task #1", "#2", and so on.
		public final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "Tvsports_Task #" + threadCounter.getAndIncrement());
		}
	};

	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(sThreadFactory);

	public static void execute(final Runnable runnable) {
		THREAD_POOL_EXECUTOR.execute(runnable);
	}
}
