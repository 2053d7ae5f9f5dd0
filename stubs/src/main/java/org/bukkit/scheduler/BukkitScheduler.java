/* Stand-in for the Bukkit API: runs sync tasks on the server thread and async tasks on another thread. */
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService asyncThread = Executors.newSingleThreadExecutor();

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		asyncThread.execute(logged(task));
	}

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		serverThread.schedule(logged(task), delay * 50, TimeUnit.MILLISECONDS);
	}

	// Runs a task on the server thread and waits for it
	public void runOnServerThread(Runnable task) throws Exception {
		serverThread.submit(logged(task)).get();
	}

	private static Runnable logged(Runnable task) {
		return () -> {
			try {
				task.run();
			}
			catch (RuntimeException e) { e.printStackTrace(); }
		};
	}
}
