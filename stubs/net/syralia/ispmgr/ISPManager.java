// Stand-in for the device-management server's API.
package net.syralia.ispmgr;

public class ISPManager {
	private String options;

	public void addISPOptions(String options) {
		this.options = options;
	}

	public String getISPOptions() {
		return options;
	}
}
