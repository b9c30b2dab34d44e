package com.st.stm32cube.ide.mcu.ide;

/** The STM32 IDE plug-in: the id under which its parts log. */
public class MCUIdePlugin {

	/**
	 * Same string TargetHelper puts in the statuses of its CoreExceptions.
	 */
	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.ide"; //$NON-NLS-1$

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}
}
