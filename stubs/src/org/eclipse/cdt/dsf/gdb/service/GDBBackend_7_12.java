/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBBackend_7_12 extends GDBBackend {
	public GDBBackend_7_12(DsfSession session, ILaunchConfiguration lc) {
		super(session, lc);
	}
}
