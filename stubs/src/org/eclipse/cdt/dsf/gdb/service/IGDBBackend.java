/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.IPath;

public interface IGDBBackend extends IDsfService {
	IPath getProgramPath();
}
