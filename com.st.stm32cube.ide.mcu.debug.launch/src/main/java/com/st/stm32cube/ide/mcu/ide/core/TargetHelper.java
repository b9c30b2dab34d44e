/*
 * Reads the target MCU and board from the tool-chain options of a build configuration. getOption
 * requires a non-empty value and throws BuildException otherwise, which getMcu turns into a
 * CoreException. getBoard accepts a missing board option and falls back to an empty name, which
 * Board treats as generic. A project resolves to its default configuration.
 */
package com.st.stm32cube.ide.mcu.ide.core;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The target of an STM32 project, as its build settings record it: the MCU and board options of the tool chain.
 */
public class TargetHelper {

	private static final String OPTION_TARGET_MCU = "com.st.stm32cube.ide.mcu.gnu.managedbuild.option.target_mcu"; //$NON-NLS-1$
	private static final String OPTION_TARGET_BOARD = "com.st.stm32cube.ide.mcu.gnu.managedbuild.option.target_board"; //$NON-NLS-1$

	public static Mcu getMcu(IProject project) throws CoreException {
		// A null project, or one without managed build info, gives a null configuration, which
		// getOption rejects with its missing-option error.
		IManagedBuildInfo info = project == null ? null : ManagedBuildManager.getBuildInfo(project);
		return getMcu(info == null ? null : info.getDefaultConfiguration());
	}

	public static Mcu getMcu(IConfiguration config) throws CoreException {
		try {
			return new Mcu(getOption(config, OPTION_TARGET_MCU));
		} catch (BuildException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.ide", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	public static Board getBoard(IConfiguration config) throws CoreException, BuildException {
		IOption board = config == null ? null : config.getToolChain().getOptionBySuperClassId(OPTION_TARGET_BOARD);
		// The board also needs the MCU, so a configuration with a board option but no MCU option
		// still fails with getMcu's CoreException.
		return new Board(board == null ? "" : board.getStringValue(), getMcu(config)); //$NON-NLS-1$
	}

	private static String getOption(IConfiguration config, String id) throws BuildException {
		IOption option = config == null ? null : config.getToolChain().getOptionBySuperClassId(id);
		String value = option == null ? null : option.getStringValue();
		if (value == null || value.isEmpty()) {
			throw new BuildException("No " + id + " in the build settings"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
}
