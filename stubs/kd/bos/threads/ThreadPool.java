/*
 * Stand-in for the host platform: a pool of worker threads.
 */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

	private final ExecutorService executor;

	ThreadPool(ExecutorService executor) {
		this.executor = executor;
	}

	public void execute(Runnable task) {
		ThreadPools.track(executor.submit(task));
	}
}
