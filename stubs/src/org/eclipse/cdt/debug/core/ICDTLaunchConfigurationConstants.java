/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.core;

public interface ICDTLaunchConfigurationConstants {
	String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
}
