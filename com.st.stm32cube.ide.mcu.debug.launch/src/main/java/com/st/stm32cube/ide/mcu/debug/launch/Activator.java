/*
 * Keeps the running plug-in instance in a static field from start until stop, and gives access to
 * its id and log.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the STM32 debug launch plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug.launch"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass start succeeds, so getDefault gives null until then and
		// again after stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}
}
