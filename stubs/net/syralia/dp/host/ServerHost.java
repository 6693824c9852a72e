// Stand-in for the device-management server: loads the plug-in, installs it and hands it the
// command-line arguments as ids of devices that it has just met.
package net.syralia.dp.host;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.ar.main.Startup;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.ispmgr.ISPManager;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;

public class ServerHost {
	public static void main(String[] args) throws Exception {
		ISPManager ispManager = new ISPManager();
		ServerInfo.getInstance().addExtension("ISPManager", ispManager);

		Startup startup = new Startup();
		startup.start();
		startup.pluginsLoaded();

		RelationshipManager rm = new RelationshipManager();
		rm.getInstallerHook().install();
		for (int i = 0; i < args.length; i++)
			rm.getAddDeviceHook().addDevice(rm.getDID(args[i]));

		System.out.println("Device types: " + rm.getDeviceTypeNames());
		for (Iterator it = rm.getServices().iterator(); it.hasNext();) {
			Service service = (Service) it.next();
			System.out.println("Service " + service.getName() + ": host " + service.getHost() + ", repl target " + service.getReplTarget());
		}
		for (Iterator it = rm.getOfferings().entrySet().iterator(); it.hasNext();) {
			Map.Entry offering = (Map.Entry) it.next();
			System.out.println("Offering " + offering.getKey() + ": services " + offering.getValue());
		}
		for (Iterator it = rm.getDevices().entrySet().iterator(); it.hasNext();) {
			Map.Entry device = (Map.Entry) it.next();
			List value = (List) device.getValue();
			System.out.println("Device " + device.getKey() + ": type " + value.get(0) + ", offering " + value.get(1));
		}
		System.out.println("ISP options: " + ispManager.getISPOptions());
		startup.shutdown();
	}
}
