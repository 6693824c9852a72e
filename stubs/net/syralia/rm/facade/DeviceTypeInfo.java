// Stand-in for the device-management server's API.
package net.syralia.rm.facade;

public class DeviceTypeInfo {
	private String name;

	public DeviceTypeInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
