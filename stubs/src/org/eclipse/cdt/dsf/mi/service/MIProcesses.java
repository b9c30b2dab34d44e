/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service;

public class MIProcesses {
	/** The thread group of the one process GDB debugs: its first inferior. */
	public static final String UNIQUE_GROUP_ID = "i1"; //$NON-NLS-1$
}
