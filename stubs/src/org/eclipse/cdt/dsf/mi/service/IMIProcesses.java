/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;

public interface IMIProcesses extends IProcesses {
	/** The container (process) of a GDB thread group of the command control. */
	IContainerDMContext createContainerContextFromGroupId(ICommandControlDMContext controlDmc, String groupId);
}
