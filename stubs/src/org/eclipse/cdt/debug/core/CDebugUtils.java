/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.core;

import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {

	public static String getAttribute(Map<String, Object> attributes, String name, String defaultValue) {
		Object value = attributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	public static boolean getAttribute(Map<String, Object> attributes, String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public static int getAttribute(Map<String, Object> attributes, String name, int defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	/** The open project named by the configuration, or null. */
	public static ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		String name = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		if (name.isEmpty()) {
			return null;
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Any open project passes in this stub; CDT returns only one that exists as a C project.
		return project.isOpen() ? () -> project : null;
	}
}
