/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class BuildMacroException extends CoreException {
	private static final long serialVersionUID = 1L;

	public BuildMacroException(IStatus status) {
		super(status);
	}
}
