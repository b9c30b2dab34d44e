/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.service.IDsfService;

public interface IProcesses extends IDsfService {
}
