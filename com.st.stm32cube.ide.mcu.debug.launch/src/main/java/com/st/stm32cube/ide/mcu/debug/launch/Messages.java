/*
 * Maps each public static String field to the text with the same key in the messages properties
 * bundle. NLS.initializeMessages fills the fields once, when the class is loaded, so the fields
 * are filled before any code can read them.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle; NLS looks up the properties file with this name and any locale
	 * variants of it.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.messages"; //$NON-NLS-1$
	public static String DSFDelegate_stm32CortexMCCPPApplication;
	public static String DSFDelegate_ERROR_debugConfigIsRunning_part_1;
	public static String DSFDelegate_ERROR_debugConfigIsRunning_part_2;
	public static String DSFDelegate_MSG_debugConfigNotCompatible_part_1;
	public static String DSFDelegate_MSG_debugConfigNotCompatible_part_2;
	public static String DSFFinalLaunchSequence_ERROR_failedToStartSwvSession;
	public static String DSFFinalLaunchSequence_ERROR_failedToStartLiveDataAdapter;
	
	public static String DebugContextChecker_ConfirmDebug_Dialog_Title;
	public static String DebugContextChecker_UnSyncedIocFile_Dialog_Txt;
	
	public static String DebugContextChecker_DebugDeviceLessUnSupportedDebugProcess_Dialog_Title;
	public static String DebugContextChecker_DebugDeviceLessUnSupportedDebugProcess_Dialog_Txt;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class cannot be created; callers use only its static fields.
	 */
	private Messages() {
	}
	
	
}
