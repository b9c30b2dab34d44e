/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public interface IDsfService {
	String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id"; //$NON-NLS-1$

	DsfExecutor getExecutor();

	DsfSession getSession();

	void initialize(RequestMonitor requestMonitor);

	void shutdown(RequestMonitor requestMonitor);
}
