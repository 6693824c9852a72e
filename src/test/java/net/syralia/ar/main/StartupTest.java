/*
 * Tests Startup through the hooks it places in the static RelationshipManager store and the system
 * properties it loads. Before each test every ar. property is cleared, the home points at a fresh
 * temporary folder and both hooks are dropped. Devices, services and offerings are not cleared, so
 * entries from earlier tests stay in the store.
 */
package net.syralia.ar.main;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import net.syralia.ar.device.DeviceRegistrationHook;
import net.syralia.ar.install.AutoRegInstaller;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.ispmgr.ISPManager;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private RelationshipManager rm = new RelationshipManager();

	@Before
	public void clearSettings() {
		// Keys are copied first because clearing properties while iterating the live key set could
		// throw ConcurrentModificationException.
		for (Iterator it = new ArrayList(System.getProperties().keySet()).iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.startsWith("ar."))
				System.clearProperty(key);
		}
		System.setProperty("embrace.application.home", home.getRoot().getPath());
		// Reset so the instanceof checks show that start() itself registered the hooks.
		rm.setAddDeviceHook(null);
		rm.setInstallerHook(null);
	}

	@Test
	public void startLoadsPropertiesAndRegistersHooks() throws Exception {
		new Startup().start();
		assertTrue(rm.getAddDeviceHook() instanceof DeviceRegistrationHook);
		assertTrue(rm.getInstallerHook() instanceof AutoRegInstaller);

		// The second start() is expected to load prop/autoreg.properties from the temporary home
		// into the system properties.
		write("autoreg.properties", "ar.default.offering.name = gold\n");
		new Startup().start();
		assertEquals("gold", System.getProperty("ar.default.offering.name"));
	}

	@Test
	public void installPopulatesTablesAndProvisionsDevices() throws Exception {
		set("ar.populate.default.service=", "ar.default.offering.name=gold", "ar.default.service.name=mail",
			"ar.default.devicetype.name=router", "ar.autoreg.service.names=mail, news, web",
			"ar.mail.host=imap:///inbox", "ar.mail.repltarget=repl://:7000", "ar.mail.devicetype=router,modem",
			"ar.web.host=http:///", "ar.web.usehostname=TRUE", "ar.web.devicetype=modem",
			"ar.provision.device=", "ar.provision.device.ids=d1, d2");
		// Keys written with nothing after '=' get an empty string, and news is given no host
		// property.
		String log = install();

		InetAddress local = InetAddress.getLocalHost();
		Service mail = service("mail");
		assertEquals("imap://" + local.getHostAddress() + "/inbox", mail.getHost());
		assertEquals("repl://" + local.getHostAddress() + ":7000", mail.getReplTarget());
		Service web = service("web");
		// ar.web.usehostname=TRUE makes web expect the host name instead of the address.
		assertEquals("http://" + local.getHostName() + "/", web.getHost());
		assertEquals("", web.getReplTarget());
		assertNull(service("news"));
		// news is expected to be skipped for lacking ar.news.host, with a message on stdout, which
		// install() captures.
		assertTrue(log.contains("Missing property: ar.news.host"));

		assertEquals(Arrays.asList(new String[] {"mail"}), rm.getOfferings().get("gold"));
		// router is named both as the default type and in ar.mail.devicetype but must be
		// registered once.
		assertEquals(1, Collections.frequency(rm.getDeviceTypeNames(), "router"));
		assertEquals(Arrays.asList(new String[] {"router", "gold"}), rm.getDevices().get("d1"));
		assertEquals(Arrays.asList(new String[] {"router", "gold"}), rm.getDevices().get("d2"));
	}

	@Test
	public void installWithoutDeviceTypeProvisionsNothing() throws Exception {
		set("ar.populate.default.service=", "ar.default.offering.name=silver", "ar.provision.device=",
			"ar.provision.device.ids=d3");
		install();
		assertFalse(rm.getDevices().containsKey("d3"));
	}

	@Test
	public void installPassesOptionFileToISPManager() throws Exception {
		ISPManager ispManager = new ISPManager();
		// The installer is expected to find this extension by name and pass it the text of
		// prop/options.txt.
		ServerInfo.getInstance().addExtension("ISPManager", ispManager);
		write("options.txt", "option pack");
		set("ar.default.ispoption.file.name=options.txt");
		install();
		assertEquals("option pack", ispManager.getISPOptions());
	}

	private void set(String... settings) {
		for (int i = 0; i < settings.length; i++) {
			// The limit 2 keeps any later '=' in the value and gives an empty value for "key="; a
			// setting with no '=' would throw at pair[1].
			String[] pair = settings[i].split("=", 2);
			System.setProperty(pair[0], pair[1]);
		}
	}

	private void write(String name, String text) throws Exception {
		File dir = new File(home.getRoot(), "prop");
		dir.mkdirs();
		FileWriter writer = new FileWriter(new File(dir, name));
		writer.write(text);
		writer.close();
	}

	// Runs the installer hook that start() registers, and returns what it logged.
	private String install() throws Exception {
		new Startup().start();
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Output goes to a buffer until finally restores the real stdout, even if install()
		// throws.
		System.setOut(new PrintStream(log));
		try {
			rm.getInstallerHook().install();
		} finally {
			System.setOut(stdout);
		}
		return log.toString();
	}

	/**
	 * Returns the last service with that name, or null when none matches.
	 */
	private Service service(String name) {
		Service found = null;
		for (Iterator it = rm.getServices().iterator(); it.hasNext();) {
			Service service = (Service) it.next();
			if (service.getName().equals(name))
				found = service;
		}
		return found;
	}
}
