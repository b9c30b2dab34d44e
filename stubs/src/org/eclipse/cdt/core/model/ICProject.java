/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * This stub declares only getProject, while the CDT interface has many more members.
 */
public interface ICProject {
	IProject getProject();
}
