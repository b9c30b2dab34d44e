/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);
}
