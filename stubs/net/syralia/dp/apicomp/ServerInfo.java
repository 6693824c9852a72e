// Stand-in for the device-management server's API.
package net.syralia.dp.apicomp;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServerInfo {
	private static final ServerInfo INSTANCE = new ServerInfo();
	private Map extensions = new HashMap();

	public static class LoadPropertiesException extends Exception {
		public LoadPropertiesException(String message) {
			super(message);
		}
	}

	public static ServerInfo getInstance() {
		return INSTANCE;
	}

	// Reads <embrace.application.home>/prop/<fileName>, or fileName itself without a home, into
	// the system properties.
	public void loadProperties(String fileName) throws LoadPropertiesException {
		String home = System.getProperty("embrace.application.home");
		File file = home == null ? new File(fileName) : new File(new File(home, "prop"), fileName);
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (Exception e) {
			throw new LoadPropertiesException("Cannot read " + file + ": " + e.getMessage());
		}
		System.getProperties().putAll(properties);
	}

	public void addExtension(String name, Object extension) {
		extensions.put(name, extension);
	}

	public Object getExtension(String name) {
		return extensions.get(name);
	}
}
