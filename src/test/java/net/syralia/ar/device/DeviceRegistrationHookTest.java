/*
 * Checks the add-device hook that Startup.start() leaves in the shared RelationshipManager store:
 * with both default properties set it files the device under them, and with one missing it adds
 * nothing.
 */
package net.syralia.ar.device;

import static org.junit.Assert.*;

import java.util.Arrays;

import net.syralia.ar.main.Startup;
import net.syralia.rm.facade.RelationshipManager;

import org.junit.Test;

public class DeviceRegistrationHookTest {
	@Test
	public void registersDeviceUnderDefaultTypeAndOffering() throws Exception {
		new Startup().start();
		RelationshipManager rm = new RelationshipManager();
		System.setProperty("ar.default.offering.name", "gold");
		System.setProperty("ar.default.devicetype.name", "router");
		rm.getAddDeviceHook().addDevice(rm.getDID("dev-7"));
		assertEquals(Arrays.asList(new String[] {"router", "gold"}), rm.getDevices().get("dev-7"));

		// The hook reads both properties on each call, so clearing one takes effect for dev-8.
		System.clearProperty("ar.default.offering.name");
		rm.getAddDeviceHook().addDevice(rm.getDID("dev-8"));
		assertFalse(rm.getDevices().containsKey("dev-8"));
	}
}
