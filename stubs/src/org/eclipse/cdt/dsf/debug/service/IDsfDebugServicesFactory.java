/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.service.DsfSession;

public interface IDsfDebugServicesFactory {
	<V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments);
}
