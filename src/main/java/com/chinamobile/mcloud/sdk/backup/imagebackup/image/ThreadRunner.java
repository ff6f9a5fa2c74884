/*
 * Static helpers that run Runnables on executors created the first time they are needed.
 * runInNewThread uses a cached pool that release shuts down and the next call rebuilds.
 * runInThread and runInOneThread each feed their own one-thread executor, created in ensure, and
 * record each Future with its Runnable in taskMap. runInDesignatedThread keeps one single-thread
 * executor per name.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ThreadRunner {

	private final static String TAG = "ThreadRunner";

	private static final int MAX_THREADS = 1;
	private static final String THREAD_ND_NAME = "FileManager #1";

	private static ExecutorService SHARE_POOL;
	private static ExecutorService sCacheThreadPoll;
	private static ExecutorService EXCUTOR_POOL;
	private static ExecutorService SINGLE_THREAD_POOL;

	private static ConcurrentMap<Future, Runnable> taskMap;
	private static ConcurrentMap<String, ExecutorService> DESIGNATED_POOLS;

	/**
	 * Creates each of the two shared executors only once; it is synchronized so that concurrent
	 * first calls cannot create duplicates.
	 */
	private static synchronized void ensure() {
		if (SINGLE_THREAD_POOL == null) {
			SINGLE_THREAD_POOL = Executors.newSingleThreadExecutor();
		}
		if (EXCUTOR_POOL == null) {
			// With MAX_THREADS at 1, this pool runs its tasks one at a time on a thread named
			// THREAD_ND_NAME.
			EXCUTOR_POOL = Executors.newFixedThreadPool(MAX_THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, THREAD_ND_NAME);
				}

			});
		}
		taskMap = new ConcurrentHashMap<Future, Runnable>();
	}

	/**
	 * Shuts down only the cached pool; tasks already handed to it still run, and the next
	 * runInNewThread call creates a new pool.
	 */
	public synchronized static void release(){
		if (sCacheThreadPoll != null) {
			sCacheThreadPoll.shutdown();
		}
	}

	public synchronized static void runInNewThread(Runnable runnable) {
		// The check and the execute both hold the class lock, so release cannot shut the pool down
		// between them.
		if (sCacheThreadPoll == null || sCacheThreadPoll.isShutdown()) {
			Logger.i(TAG, "runInNewThread prepare()");
			sCacheThreadPoll = null;
			sCacheThreadPoll = Executors.newCachedThreadPool();
		}
		sCacheThreadPoll.execute(runnable);
	}

	public static void runInThread(Runnable runnable) {
		ensure();

		Future<?> ret = EXCUTOR_POOL.submit(runnable);
		taskMap.put(ret, runnable);
	}

	/**
	 * Runs the runnable on the single thread kept for this name, so the tasks of one name run one
	 * at a time in submission order.
	 */
	public static void runInDesignatedThread(final String name, Runnable runnable) {
		ExecutorService pool;
		// The lookup and the creation share the class lock, so two callers with the same new name
		// end up with one pool; a pool found shut down is replaced.
		synchronized (ThreadRunner.class) {
			if (DESIGNATED_POOLS == null) {
				DESIGNATED_POOLS = new ConcurrentHashMap<String, ExecutorService>();
			}
			pool = DESIGNATED_POOLS.get(name);
			if (pool == null || pool.isShutdown()) {
				pool = Executors.newSingleThreadExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, name);
					}
				});
				DESIGNATED_POOLS.put(name, pool);
			}
		}
		// Called after leaving the lock, which guards only the map update.
		pool.execute(runnable);
	}

	/**
	 * Uses a different queue from runInThread, so tasks here never wait behind the tasks given to
	 * runInThread.
	 */
	public static void runInOneThread(Runnable runnable) {
		ensure();
		Future<?> ret = SINGLE_THREAD_POOL.submit(runnable);
		taskMap.put(ret, runnable);
	}

}
