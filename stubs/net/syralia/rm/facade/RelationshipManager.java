// Stand-in for the device-management server's API: every instance is a view of one store in memory.
package net.syralia.rm.facade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelationshipManager {
	private static AddDeviceHook addDeviceHook;
	private static InstallerHook installerHook;
	private static List deviceTypeNames = new ArrayList();
	private static List services = new ArrayList();
	private static Map offerings = new LinkedHashMap();
	private static Map devices = new LinkedHashMap();

	public void setAddDeviceHook(AddDeviceHook hook) {
		addDeviceHook = hook;
	}

	public AddDeviceHook getAddDeviceHook() {
		return addDeviceHook;
	}

	public void setInstallerHook(InstallerHook hook) {
		installerHook = hook;
	}

	public InstallerHook getInstallerHook() {
		return installerHook;
	}

	public List getDeviceTypeNames() {
		return new ArrayList(deviceTypeNames);
	}

	public void addDeviceType(String name) {
		deviceTypeNames.add(name);
	}

	public List getServices() {
		return services;
	}

	public void addService(Service service) {
		services.add(service);
	}

	// Offering name to the list of its service names; adding to an existing offering adds its services,
	// which must have been added before.
	public Map getOfferings() {
		return offerings;
	}

	public void addOffering(String offeringName, List serviceNames) {
		for (Iterator it = serviceNames.iterator(); it.hasNext();) {
			String serviceName = (String) it.next();
			if (!hasService(serviceName))
				throw new IllegalArgumentException("Offering " + offeringName + " names unknown service " + serviceName);
		}
		List list = (List) offerings.get(offeringName);
		if (list == null)
			offerings.put(offeringName, list = new ArrayList());
		list.addAll(serviceNames);
	}

	private boolean hasService(String serviceName) {
		for (Iterator it = services.iterator(); it.hasNext();)
			if (((Service) it.next()).getName().equals(serviceName))
				return true;
		return false;
	}

	public DID getDID(String deviceId) {
		return new DID(deviceId);
	}

	// Device id to the list [device type name, offering name].
	public Map getDevices() {
		return devices;
	}

	public void addNewDevice(DeviceTypeInfo deviceType, DID did, String offeringName) {
		devices.put(did.getId(), Arrays.asList(new String[] {deviceType.getName(), offeringName}));
	}
}
