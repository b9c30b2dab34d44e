package com.st.stm32cube.ide.mcu.debug.launch;

/**
 * Defines a list of debug features (Ex: SWV)
 * Some features are not supported by all debug servers, so an evaluation should be performed
 * before offering a feature to the user.
 *
 */
public enum DebugFeatureEnum {
	/**
	 * Only feature defined so far; not every debug server supports it.
	 */
	SWV
}
