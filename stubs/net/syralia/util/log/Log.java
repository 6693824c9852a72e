// Stand-in for the device-management server's API.
package net.syralia.util.log;

public class Log {
	public static void log(Object source, String message) {
		System.out.println(source.getClass().getName() + ": " + message);
	}

	public static void log(Object source, String message, int level, int category) {
		System.out.println(source.getClass().getName() + " [level " + level + "]: " + message);
	}
}
