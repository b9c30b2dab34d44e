/*
 * Holds localized texts for starting the GDB server and creating the SWV session; the static
 * initializer uses Eclipse NLS to fill each public static String field from the bundle key of the
 * same name.
 */
package com.st.stm32cube.ide.mcu.debug.launch.export;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.export.messages"; //$NON-NLS-1$

	public static String HardwareDebugUtil_ERROR_CCppEmbeddedApplication_serverToStartIsNull;
	public static String HardwareDebugUtil_ERROR_HEADER_launchingGdbServer;
	public static String HardwareDebugUtil_ERROR_launchinGdbServer_sessionTerminated;
	public static String HardwareDebugUtil_ERROR_SwvConnectionFailed;
	public static String HardwareDebugUtil_WARNING_SwvCreateSessionFailed;
	public static String HardwareDebugUtil_WARNING_SwvCreateSessionFailedTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; callers read only the static fields.
	 */
	private Messages() {
	}
}
