// Stand-in for the device-management server's API.
package net.syralia.rm.facade;

public interface InstallerHook {
	public void install() throws Exception;
}
