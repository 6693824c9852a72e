// Stand-in for the device-management server's API.
package net.syralia.rm.facade;

// Called with the id of a device that the server does not know yet.
public interface AddDeviceHook {
	public void addDevice(DID did) throws Exception;
}
