/*
 * Stand-in for the host platform: thread pools of daemon threads; awaitAll waits for every task
 * given to them.
 */
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPools {

	private static final List<Future<?>> TASKS = new ArrayList<>();

	public static ThreadPool newFixedThreadPool(String name, int size) {
		return new ThreadPool(Executors.newFixedThreadPool(size, task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		}));
	}

	static synchronized void track(Future<?> task) {
		TASKS.add(task);
	}

	public static void awaitAll() throws InterruptedException, ExecutionException {
		while (true) {
			Future<?> task;
			synchronized (ThreadPools.class) {
				if (TASKS.isEmpty()) {
					return;
				}
				task = TASKS.remove(0);
			}
			task.get();
		}
	}
}
