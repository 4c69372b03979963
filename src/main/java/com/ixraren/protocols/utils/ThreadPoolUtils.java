/*
 * Keeps a lazily created shared set of executors: a one-thread fixed pool, a 15-thread fixed pool,
 * a cached pool and a single-thread executor, all built in the constructor. getInstance uses
 * double-checked locking on the volatile pool field so one shared instance is built, though the
 * public constructor still lets callers make others. Each run method submits to one executor and
 * keeps the last Future so it can be cancelled later.
 */
package com.ixraren.protocols.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 统一管理线程池
 */
public class ThreadPoolUtils {
	
	public Future cacheFuture;

	public Future fixFuture;
	public Future sigleFuture;
	
    public ExecutorService fixedThreadPool;
    public ExecutorService cacheThreadPool;
    public ExecutorService singleOrderedThread;
    
	public static volatile ThreadPoolUtils pool;
	public ExecutorService fixedThreadPoolSingle;
	
	public static ThreadPoolUtils getInstance() {
		if (pool == null) {
			synchronized (ThreadPoolUtils.class) {
				if(pool==null){
					pool = new ThreadPoolUtils();
				}
			}
		}
		return pool;
	}
	public ThreadPoolUtils(){
		// 创建单线程的threading pool。
		fixedThreadPoolSingle = Executors.newFixedThreadPool(1);
		fixedThreadPool = Executors.newFixedThreadPool(15);
        cacheThreadPool = Executors.newCachedThreadPool();
        singleOrderedThread = Executors.newSingleThreadExecutor();
	}
	
	public void runCacheThread(Runnable runnable){
		// Only the latest cached-pool task is remembered, so cacelCacheThread cancels just that
		// one.
		cacheFuture = cacheThreadPool.submit(runnable);
	}
	public void runSingleOrderedThread(Runnable runnable){
		// runSingleOrderedThread and runSingleThread share sigleFuture. A submit through either
		// cancels, with interrupt, the last task submitted through either, even though they run on
		// different executors.
		if(sigleFuture!=null && !sigleFuture.isCancelled()){
			sigleFuture.cancel(true);
		}
		sigleFuture = singleOrderedThread.submit(runnable);
	}
	public void runSingleThread(Runnable runnable){
		if(sigleFuture!=null && !sigleFuture.isCancelled()){
			sigleFuture.cancel(true);
		}
		sigleFuture = fixedThreadPoolSingle.submit(runnable);
	}
	public void cacelCacheThread(){
		if(cacheFuture!=null && !cacheFuture.isCancelled()){
			cacheFuture.cancel(true);
		}
	}
	/**
	 * Describes the calling thread and its group, not the pool threads.
	 */
	public String getThreadInfo(){
		Thread thread=Thread.currentThread();
		StringBuffer buffer=new StringBuffer();
		buffer.append("[info:" + thread.toString() + "]"+"\n ");
		if(thread.getThreadGroup()!=null){
			buffer.append("[GroupInfo:" + thread.getThreadGroup().getName() + 
					",activeGroupCount:" + thread.getThreadGroup().activeGroupCount() +
					"activeCount:" + thread.getThreadGroup().activeCount()+"] ");
		}
		return buffer.toString();
	}
}
