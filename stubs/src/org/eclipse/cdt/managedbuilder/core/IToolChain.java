/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {
	/** The option of this tool chain that extends the given option, or null. */
	IOption getOptionBySuperClassId(String id);
}
