/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** Reads the devices contributed to the extension point org.eclipse.cdt.debug.gdbjtag.core.JTagDevice. */
public class GDBJtagDeviceContributionFactory {
	private static GDBJtagDeviceContributionFactory fInstance;
	private final GDBJtagDeviceContribution[] fContributions;

	private GDBJtagDeviceContributionFactory() {
		List<GDBJtagDeviceContribution> contributions = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.debug.gdbjtag.core.JTagDevice")) { //$NON-NLS-1$
			if ("device".equals(element.getName())) { //$NON-NLS-1$
				contributions.add(new GDBJtagDeviceContribution(element));
			}
		}
		fContributions = contributions.toArray(new GDBJtagDeviceContribution[contributions.size()]);
	}

	public static synchronized GDBJtagDeviceContributionFactory getInstance() {
		if (fInstance == null) {
			fInstance = new GDBJtagDeviceContributionFactory();
		}
		return fInstance;
	}

	public GDBJtagDeviceContribution[] getGDBJtagDeviceContribution() {
		return fContributions.clone();
	}
}
