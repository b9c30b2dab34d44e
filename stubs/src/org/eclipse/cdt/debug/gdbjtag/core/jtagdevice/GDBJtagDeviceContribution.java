/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/** One contributed JTAG device: its name, and its class created once on first use. */
public class GDBJtagDeviceContribution {
	private final IConfigurationElement fElement;
	private IGDBJtagDevice fDevice;

	GDBJtagDeviceContribution(IConfigurationElement element) {
		fElement = element;
	}

	public String getDeviceName() {
		return fElement.getAttribute("name"); //$NON-NLS-1$
	}

	public synchronized IGDBJtagDevice getDevice() {
		if (fDevice == null) {
			try {
				fDevice = (IGDBJtagDevice) fElement.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(GDBJtagDeviceContribution.class).log(e.getStatus());
			}
		}
		return fDevice;
	}
}
