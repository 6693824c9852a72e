package net.syralia.ar.device;

import net.syralia.rm.facade.AddDeviceHook;
import net.syralia.rm.facade.DID;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.util.log.Log;

public class DeviceRegistrationHook implements AddDeviceHook {
	
	/**
	 * Registers a device that the server does not know yet under the default device type and
	 * offering.
	 */
	public void addDevice(DID did) throws Exception {
		String offeringName = System.getProperty("ar.default.offering.name");
		String deviceTypeName = System.getProperty("ar.default.devicetype.name");
		
		if (offeringName == null || deviceTypeName == null) {
			Log.log(this, "Both default Offering and DeviceType are required to register device " + did.getId(), 4, 160);
			return;
		}
		new RelationshipManager().addNewDevice(new DeviceTypeInfo(deviceTypeName), did, offeringName);
	}
}
