/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IRunControl extends IDsfService {
	interface IExecutionDMContext extends IDMContext {
	}

	interface IContainerDMContext extends IExecutionDMContext {
	}

	interface ISuspendedDMEvent extends IDMEvent<IDMContext> {
	}

	interface IResumedDMEvent extends IDMEvent<IDMContext> {
	}

	interface IExitedDMEvent extends IDMEvent<IDMContext> {
	}

	boolean isSuspended(IExecutionDMContext context);
}
