/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface ICommandControlService extends ICommandControl, IDsfService {
	interface ICommandControlDMContext extends IDMContext {
		String getCommandControlId();
	}

	ICommandControlDMContext getContext();

	boolean isActive();
}
