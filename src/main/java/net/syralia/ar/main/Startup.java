/*
 * Plugin entry point for automatic registration. On start it loads autoreg.properties through the
 * ServerInfo singleton, registers the device registration hook and the auto-registration installer
 * with RelationshipManager, and logs that the hook is installed.
 */
package net.syralia.ar.main;

import net.syralia.ar.device.DeviceRegistrationHook;
import net.syralia.ar.install.AutoRegInstaller;
import net.syralia.dp.api.PluginModule;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

public class Startup implements PluginModule {
 	private static final String PROPERTIES_FILE = "autoreg.properties";
	private static final String NAME = "Automatic Registration";
	
	public void start() {
		loadProperties();
		
		RelationshipManager rm = new RelationshipManager();
		rm.setAddDeviceHook(new DeviceRegistrationHook());
		rm.setInstallerHook(new AutoRegInstaller());

		Log.log(this, "Installed " + getName() + " hook.", 1, 64);
	}
	
	public void pluginsLoaded() {
	}
	
	public void shutdown() {		
	}
	
	private void loadProperties() {
		try {
			// A failed load is only logged, so start still goes on to register the hooks.
			getServerInfo().loadProperties(PROPERTIES_FILE);
		} catch (ServerInfo.LoadPropertiesException e) {
			Log.log(this, "Exception loading " + getName() + " properties: " + e.toString());
		}			
	}
	
	private String getName() {
		return NAME;
	}	
	
	private ServerInfo getServerInfo() {
		return ServerInfo.getInstance();
	}
}
