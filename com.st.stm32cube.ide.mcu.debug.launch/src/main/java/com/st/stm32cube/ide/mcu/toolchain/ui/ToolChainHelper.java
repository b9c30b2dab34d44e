package com.st.stm32cube.ide.mcu.toolchain.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/** The tool chain's checks of a debug launch configuration. */
public class ToolChainHelper {

	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.toolchain.ui"; //$NON-NLS-1$
	private static final String ATTR_DEBUG_NAME = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME"; //$NON-NLS-1$

	/**
	 * Checks that the configuration names an open project (when checkProject) and a GDB client (when checkGdb);
	 * a failed check is shown to the user.
	 *
	 * @return true if the launch may go on
	 */
	public static boolean validateDebugLaunch(ILaunchConfiguration config, boolean checkProject, boolean checkGdb) {
		String error = null;
		try {
			String projectName = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			// An empty project name counts as no project.
			IProject project = projectName.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// At most one error is shown: GDB is checked only when the project check passed or was
			// off, and a blank DEBUG_NAME counts as missing.
			if (checkProject && (project == null || !project.isOpen())) {
				error = "The project '" + projectName + "' of " + config.getName() + " does not exist or is closed."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (checkGdb && config.getAttribute(ATTR_DEBUG_NAME, "").trim().isEmpty()) { //$NON-NLS-1$
				error = "No GDB client is set in " + config.getName() + "."; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (CoreException e) {
			// Attribute read failures are reported the same way as failed checks.
			error = e.getMessage();
		}
		if (error != null) {
			MCULoggerPlugin.infoDialog(PLUGIN_ID, "Debug configuration", error); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
