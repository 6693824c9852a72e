// Stand-in for the device-management server's API.
package net.syralia.rm.facade;

public class DID {
	private String id;

	public DID(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
