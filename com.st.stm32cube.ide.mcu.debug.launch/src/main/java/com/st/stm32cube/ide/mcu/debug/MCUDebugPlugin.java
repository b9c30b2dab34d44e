/*
 * Resolves from a debug launch configuration the workspace project it names, that project's
 * managed build configuration and, through it, the board or MCU it targets. Each lookup builds on
 * the one before: project, then build info, then configuration, then target. Failures along the
 * way give null or an empty Optional rather than an exception, so callers test the result.
 */
package com.st.stm32cube.ide.mcu.debug;

import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.util.Optional;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The MCU debug plug-in: the project, build configuration and target of a debug launch configuration. */
public class MCUDebugPlugin {

	private static final String ATTR_BUILD_CONFIG_ID = "org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR"; //$NON-NLS-1$

	public static BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(MCUDebugPlugin.class).getBundleContext();
	}

	public static IProject getProject(ILaunchConfiguration config) {
		try {
			// An absent or empty project name gives null. A non-empty name gives a workspace
			// project handle even when no such project exists.
			String name = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		} catch (CoreException e) {
			return null;
		}
	}

	/** The build configuration the launch configuration names, else the project's default one. */
	public static IConfiguration getConfigFromDebugLaunch(ILaunchConfiguration config) {
		IProject project = getProject(config);
		// No build info is looked up for a missing or closed project, and such a project gives
		// null.
		IManagedBuildInfo info = project == null || !project.isOpen() ? null : ManagedBuildManager.getBuildInfo(project);
		if (info == null) {
			return null;
		}
		try {
			IConfiguration buildConfig = info.getManagedProject().getConfiguration(config.getAttribute(ATTR_BUILD_CONFIG_ID, "")); //$NON-NLS-1$
			// An id that matches no configuration falls back to the default configuration, as does
			// a failure to read the attribute.
			return buildConfig != null ? buildConfig : info.getDefaultConfiguration();
		} catch (CoreException e) {
			return info.getDefaultConfiguration();
		}
	}

	public static Optional<Board> getBoardFromConfig(ILaunchConfiguration config) {
		try {
			return Optional.of(TargetHelper.getBoard(getConfigFromDebugLaunch(config)));
		} catch (CoreException | BuildException e) {
			return Optional.empty();
		}
	}

	public static Optional<Mcu> getMcuFromConfig(ILaunchConfiguration config) {
		try {
			return Optional.of(TargetHelper.getMcu(getConfigFromDebugLaunch(config)));
		} catch (CoreException e) {
			return Optional.empty();
		}
	}

	/** The board of the project, or its MCU when the board is generic. */
	public static ITargetObject getTargetFromConfig(ILaunchConfiguration config) {
		// A generic board is passed over in favour of the MCU; when neither a board nor an MCU is
		// found the result is null.
		Board board = getBoardFromConfig(config).orElse(null);
		if (board != null && !board.isGeneric()) {
			return board;
		}
		return getMcuFromConfig(config).orElse(null);
	}

	/** A device-less project targets a bare CPU core (e.g. Cortex-M4) instead of an STM32 device. */
	public static boolean isDebugDeviceLessProject(ILaunchConfiguration config) {
		// True only when an MCU is found and its name does not begin with STM32; when no MCU is
		// found the result is false.
		return getMcuFromConfig(config).map(mcu -> !mcu.getName().startsWith("STM32")).orElse(false); //$NON-NLS-1$
	}
}
