// Stand-in for the device-management server's API.
package net.syralia.rm.facade;

public class Service {
	private String name;
	private String host;
	private String replTarget;

	public Service(String name, String description, String host, String replTarget) {
		this.name = name;
		this.host = host;
		this.replTarget = replTarget;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public String getReplTarget() {
		return replTarget;
	}
}
