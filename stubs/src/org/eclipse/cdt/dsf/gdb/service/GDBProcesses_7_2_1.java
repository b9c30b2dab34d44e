/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.service.DsfSession;

public class GDBProcesses_7_2_1 extends GDBProcesses_7_2 {
	public GDBProcesses_7_2_1(DsfSession session) {
		super(session);
	}
}
