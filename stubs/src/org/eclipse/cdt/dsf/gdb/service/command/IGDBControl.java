/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;

public interface IGDBControl extends IMICommandControl {
	/** Runs the complete-initialization (final launch) sequence of the session. */
	void completeInitialization(RequestMonitorWithProgress rm);
}
