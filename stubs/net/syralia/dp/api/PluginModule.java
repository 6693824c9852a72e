// Stand-in for the device-management server's API.
package net.syralia.dp.api;

public interface PluginModule {
	public void start();
	public void pluginsLoaded();
	public void shutdown();
}
