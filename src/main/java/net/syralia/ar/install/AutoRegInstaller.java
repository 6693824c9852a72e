/*
 * Seeds relationship data at install time from system properties: device types, services,
 * offerings and, if asked, devices, then loads a default ISP option pack file. Table population
 * runs before the ISP options step. Per-service settings come from properties named
 * ar.<service>.<attribute>. Service host and replication values with an empty host get the local
 * address or host name filled in. Each step creates its own RelationshipManager, and missing or
 * half-given settings are skipped, some with a log entry.
 */
package net.syralia.ar.install;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.ar.main.Constants;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.ispmgr.ISPManager;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.InstallerHook;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;
import net.syralia.util.log.Log;
import net.syralia.util.util.CollectionUtil;

/**
 * Registered as the RelationshipManager installer hook by Startup.
 */
public class AutoRegInstaller implements InstallerHook {
	class PrivateConstants implements Constants{}
	private Constants rmc = new PrivateConstants();
	
	/**
	 * An exception from table population propagates and stops install before the ISP step, while
	 * failures reading the option file are only logged.
	 */
	public void install() throws Exception {
		populateTables();
		installDefaultISPOptions();
	}
	
	//****************************************************************************	
	// Populate the initial service & offering table based on system properties.
	//****************************************************************************
	private void populateTables() throws Exception {
		// Nothing is populated unless this property is present; its value is never checked.
		if (System.getProperty("ar.populate.default.service") != null) {
			String offeringName = System.getProperty("ar.default.offering.name");
			String serviceName = System.getProperty("ar.default.service.name");
			String deviceTypeName = System.getProperty("ar.default.devicetype.name");
			
			// The default device type is set up before the per-service entries, the default offering
			// after them, once its service exists, and devices are provisioned only after all of them.
			addDeviceType(deviceTypeName);
			String serviceNames = System.getProperty("ar.autoreg.service.names");
			if (serviceNames != null) {
				List list = new ArrayList();
				CollectionUtil.addCommaSeparatedList(list, serviceNames);
				configureServices(list);
			}
			// If only one of the offering and service names is set, a message is logged and no
			// default offering is added.
			populateOfferingInfo(offeringName, serviceName);
			
			// Provision the default service offering to devices.
			if (System.getProperty("ar.provision.device") != null) {
				provisionDevices(offeringName, deviceTypeName);
			}
		}
	}
	
	private void provisionDevices(String offeringName, String deviceTypeName) throws Exception{
		// Both names unset means provisioning is not configured and returns silently; exactly one
		// set logs a warning instead.
		if (offeringName == null && deviceTypeName == null) {
			return;
		}
		if (offeringName == null || deviceTypeName == null) {
			Log.log(this, "Both default Offering and DeviceType are required to provision device(s)", 4, 160);
		}
		else {
			DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(deviceTypeName);
			
			// Add all devices listed in the provision device ids property.
			List deviceIdList = new ArrayList();
			CollectionUtil.addCommaSeparatedList(deviceIdList, System.getProperty("ar.provision.device.ids", ""));

			RelationshipManager rM = new RelationshipManager();
			for (Iterator iter = deviceIdList.iterator(); iter.hasNext();) {
				String deviceId = (String) iter.next();
				
				// Each listed id goes through getDID before the device is added with the default
				// device type and offering.
				rM.addNewDevice(deviceTypeInfo, rM.getDID(deviceId), offeringName);
			}
		}		
	}
	
	/**
	 * For each name, device types come first, then the service, then the offering from
	 * ar.<name>.offering.name, so the offering names a service already added.
	 */
	private void configureServices(List services) throws Exception {
		Iterator it = services.iterator();
		while (it.hasNext()) {
			String serviceName = (String) it.next();
			populateDeviceTypes(serviceName);
			populateServiceInfo(serviceName);
			populateOfferingInfo(System.getProperty(offeringNameProp(serviceName)), serviceName);
		}
	}
	
	private void populateServiceInfo(String serviceName) throws Exception {
		String host = System.getProperty(hostProp(serviceName));
        String replTarget = System.getProperty(replTargetProp(serviceName));
        
        // A missing host logs and skips the service, while a missing replication target becomes an
        // empty string, which createRepl returns unchanged.
        if (host == null)
        	Log.log(this, "Missing property: " + hostProp(serviceName));
        if (replTarget == null) {
        	replTarget = "";
        }
        
        if (host != null && replTarget != null) {
        	host = createHost(serviceName, host);
        	replTarget = createRepl(serviceName, replTarget);
            
        	Service service = new Service(serviceName, "", host, replTarget);
            new RelationshipManager().addService(service);
        }
	}
	
	// Fills in the local host where the value has an empty host, e.g. "scheme:///path".
	private String createHost(String serviceName, String val) throws UnknownHostException {
		int start = val.indexOf("/");
		int end = val.indexOf("/", start+1);
		int last = val.indexOf("/" , end+1);
    	if (start == -1 || end == -1 || last == -1 || (last - end) != 1)
    		return val;
    	
    	StringBuffer sb = new StringBuffer(val);
    	sb.insert(last, getHost(serviceName));
    	return sb.toString();
	}
	
	// Fills in the local host where the value has an empty host before the port, e.g. "scheme://:port".
	private String createRepl(String serviceName, String val) throws UnknownHostException {
		int start = val.indexOf("/");
		int end = val.indexOf("/", start+1);
		int last = val.indexOf(":", end+1);
    	if (start == -1 || end == -1 || last == -1 || (last - end) != 1)
    		return val;
    	
    	StringBuffer sb = new StringBuffer(val);
    	sb.insert(last, getHost(serviceName));
    	return sb.toString();
	}
		
	private String getHost(String serviceName) throws UnknownHostException {
		InetAddress inetAddress = InetAddress.getLocalHost();
		
		String useHostname = System.getProperty(useHostnameProp(serviceName));
		// An unset or "false" (any case) ar.<name>.usehostname gives the IP address text, and any
		// other value gives the host name; an unresolvable local host throws UnknownHostException.
		if (useHostname == null || "false".equalsIgnoreCase(useHostname)) {
			return inetAddress.getHostAddress();
		} else {
			return inetAddress.getHostName();
		}
	}
	
	private void populateDeviceTypes(String serviceName) throws Exception {
		String deviceTypes = System.getProperty(deviceTypeProp(serviceName));
        List list = new ArrayList();
        CollectionUtil.addCommaSeparatedList(list, deviceTypes);
        addDeviceTypes(list);
	}
	
	private void addDeviceTypes(List deviceTypes) throws Exception {
		Iterator it = deviceTypes.iterator();
		while (it.hasNext()) {
			String deviceTypeName = (String) it.next();
			addDeviceType(deviceTypeName);
		}
	}
		
	private void addDeviceType(String deviceTypeName) throws Exception {
		if (deviceTypeName == null)
			return;

		RelationshipManager rM = new RelationshipManager();
		List deviceTypeNames = rM.getDeviceTypeNames();
		// A type that is already present, for example from an earlier run or another service's
		// list, is not added again.
		if (!deviceTypeNames.contains(deviceTypeName))
			rM.addDeviceType(deviceTypeName);
	}
	
	private void populateOfferingInfo(String offeringName, String serviceName) throws Exception {
		if (offeringName == null && serviceName == null) {
			return;
		}
		if (offeringName == null || serviceName == null) {
			Log.log(this, "Both default Offering and Service are required.", 4, 160);
		}
		else {
			RelationshipManager rM = new RelationshipManager();
			List services = new ArrayList();
			services.add(serviceName);
			// The offering is added with a one-element service list.
			rM.addOffering(offeringName, services);
		}		
	}
	
	private String offeringNameProp(String serviceName) { return buildProp(serviceName, "offering.name"); }
	private String hostProp(String serviceName) { return buildProp(serviceName, "host"); }
	private String deviceTypeProp(String serviceName) { return buildProp(serviceName, "devicetype"); }
	private String replTargetProp(String serviceName) { return buildProp(serviceName, "repltarget"); }
	private String accountNameProp(String serviceName) { return buildProp(serviceName, "account.name"); }
	private String useHostnameProp(String serviceName) { return buildProp(serviceName, "usehostname"); }
	/**
	 * For service "mail" and attribute "host" this gives "ar.mail.host".
	 */
	private String buildProp(String serviceName, String attribute) {
		StringBuffer sb = new StringBuffer();
		sb.append("ar").append(".").append(serviceName).append(".").append(attribute);
		return sb.toString();
	}

	private void installDefaultISPOptions() {
		String filePath;
		File file;
		ISPManager ispMgr;
		
		// The step is skipped silently when the server has no ISPManager extension or the option
		// file property is unset.
		if ((ispMgr = getISPManager()) == null)
			return;
		
		if ((filePath = System.getProperty("ar.default.ispoption.file.name")) == null)
			return;
			
		file = new File(getFilePath(filePath));
		
		// A nonexistent file is skipped without a log entry; the file is read into one buffer
		// sized by its length and decoded with the platform default charset.
		if (file.exists()) {
			try (FileInputStream fileStream = new FileInputStream(file)) {
				byte b[] = new byte[(int)file.length()];
				fileStream.read(b);
				ispMgr.addISPOptions(new String(b));
				Log.log(this, "Installed default ISP option pack file " + getFilePath(filePath), 2, 160);
			}
			catch (Exception ex) {
				// Any exception is logged and swallowed, so install still returns normally.
				Log.log(this, "Default ISP option pack file installation failed. " + ex.getMessage(), 4, 160);
			}
		}		
	}
	
	private ISPManager getISPManager() {
		return (ISPManager)ServerInfo.getInstance().getExtension("ISPManager");
	}
	
	private String getFilePath(String fileName) {
		String filePath = fileName;

		// With the home set to "/opt/app" and name "isp.xml" this gives "/opt/app/prop/isp.xml" on
		// a system whose separator is "/"; without it the name is used as given.
		if (System.getProperty("embrace.application.home") != null)
			filePath =
				System.getProperty("embrace.application.home") + 
				System.getProperty("file.separator") +
				"prop" +
				System.getProperty("file.separator") +
				fileName;

		return filePath;
	}
	
}
