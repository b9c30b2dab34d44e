package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContributionFactory;

/** Class to get all the {@link IMxUGDBServer} contribution into the CDT GNU tools */
public class GDBServerContributionFactory {

	/** Name of the {@link GDBJtagDeviceContribution} for ST-LINK GDB server. It is sorted first. */
	private static final String STLINK_GDB_SERVER_DEVICE_NAME = "ST-LINK (ST-LINK GDB server)";

	/**
	 * Get all the registered GDB server providers and sort them.
	 * @return a List of {@link GDBJtagDeviceContribution} sorted
	 */
	public static List<GDBJtagDeviceContribution> getGDBServerContributions() {
		// Only contributions whose device implements IMxUGDBServer are kept. All other JTAG
		// devices are dropped.
		GDBJtagDeviceContribution[] contributions = GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution();

		List<GDBJtagDeviceContribution> sortedContributions = new ArrayList<>();
		for(GDBJtagDeviceContribution contribution : contributions) {
			if(contribution.getDevice() instanceof IMxUGDBServer) {
				sortedContributions.add(contribution);
			}
		}

		//sort the List
		sortedContributions.sort((GDBJtagDeviceContribution o1, GDBJtagDeviceContribution o2) -> {
			// The ST-LINK entry sorts first and the rest sort by name. When either name is null
			// the pair compares as equal.
			String o1Name = o1.getDeviceName();
			String o2Name = o2.getDeviceName();

			if (o1Name != null && o2Name != null) {
				if (o1Name.equals(STLINK_GDB_SERVER_DEVICE_NAME)) {
					return -1;
				} else if (o2Name.equals(STLINK_GDB_SERVER_DEVICE_NAME)) {
					return 1;
				} else {
					return o1Name.compareTo(o2Name);
				}
			}
			return 0;
		});

		return sortedContributions;
	}

	/**
	 * Get a registered GDB server provider from its name.
	 * @param gdbServerName name of the registered GDBServer
	 * @return the registered {@link GDBJtagDeviceContribution} or null if no GDB server provider is found with this name
	 */
	public static GDBJtagDeviceContribution getGDBServerContribution(String gdbServerName){
		// Rebuilds and sorts the whole list on every call. The first exact, case-sensitive name
		// match wins.
		for (GDBJtagDeviceContribution gdbServer : getGDBServerContributions()) {
			if(gdbServer.getDeviceName().equals(gdbServerName)) {
				return gdbServer;
			}
		}
		return null;
	}

}
