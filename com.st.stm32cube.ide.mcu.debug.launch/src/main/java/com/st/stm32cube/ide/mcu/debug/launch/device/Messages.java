/*
 * Loads localized strings from a properties bundle into this class's public static String fields
 * when the class is first initialized.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.device.messages"; //$NON-NLS-1$
	/**
	 * NLS fills this from the bundle key with the same name as the field, so renaming the field
	 * breaks the lookup.
	 */
	public static String AbstractDebugHardware_ERROR_connectionToTargetFailed;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
