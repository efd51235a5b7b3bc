package norravo.discordbot.server;

import java.lang.management.ManagementFactory;

import com.sun.management.OperatingSystemMXBean;

/**
 * Host figures for the information commands, read from the JVM's operating system bean and
 * rounded to two decimals for display.
 */
public class ServerOS {

	private static final OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	private static final double GB = 1024 * 1024 * 1024;

	/**
	 * Recent CPU load of the whole host in percent; negative when the host does not report it.
	 */
	public static double getUsageCpu() {
		return round(os.getCpuLoad() * 100);
	}

	public static int getCpuCore() {
		return os.getAvailableProcessors();
	}

	public static double getUsageMemory() {
		return round((os.getTotalMemorySize() - os.getFreeMemorySize()) / GB);
	}

	public static double getTotalMemory() {
		return round(os.getTotalMemorySize() / GB);
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
