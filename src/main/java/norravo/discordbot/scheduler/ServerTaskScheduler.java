package norravo.discordbot.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the tasks that plugins hand in, each at a fixed rate on one shared timer. Tasks handed in
 * before runTasks wait for it; later ones start at once.
 */
public class ServerTaskScheduler {

	private final Timer timer = new Timer();
	private final Map<TimerTask, Long> tasks = new LinkedHashMap<>();
	private boolean running = false;

	/**
	 * @param period milliseconds between two runs
	 */
	public synchronized void addTask(TimerTask task, long period) {
		if (running)
			timer.scheduleAtFixedRate(task, 0, period);
		else
			tasks.put(task, period);
	}

	public synchronized void runTasks() {
		running = true;
		tasks.forEach((task, period) -> timer.scheduleAtFixedRate(task, 0, period));
		tasks.clear();
	}
}
