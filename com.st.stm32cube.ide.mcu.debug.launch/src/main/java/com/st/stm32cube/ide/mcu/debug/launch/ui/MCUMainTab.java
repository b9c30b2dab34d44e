package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * C Main Launch Configuration Tab for GDB processes.
 *
 */
public abstract class MCUMainTab extends CMainTab {

	/**
	 * Constructor for MCUMainTab.
	 *
	 * @param flags flags passed to the CMainTab constructor
	 */
	public MCUMainTab(int flags) {
		super(flags);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse.
	 * debug.core.ILaunchConfiguration)
	 */
	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// Clear the messages from the previous check so a stale error does not stay shown once the
		// configuration is valid.
		setErrorMessage(null);
		setMessage(null);

		/* check the project nature */
		if (	!checkProjectNature(config) ) {
			// The nature check runs before the CMainTab checks, so on failure super.isValid is
			// never reached.
			return false;
		}

		return super.isValid(config);
	}

	/**
	 * Test the project nature related to the launch configuration<br>
	 *
	 * @param config launch attached to the project to test
	 * @return true if the project nature match the one expected for the specified launch configuration
	 */
	protected boolean checkProjectNature(ILaunchConfiguration config)  {
		// test if the project contain the MCU nature
		try {
			ICProject cproject = CDebugUtils.getCProject(config);
			
			// No C project, no project, or a missing MCU nature all reject the configuration
			// without setting an error message.
			if ( cproject == null ) {
				return false;
			}
			IProject project = cproject.getProject();
			
			if ( project == null ) {
				return false;
			}
			if (! project.hasNature("com.st.stm32cube.ide.mcu.MCUProjectNature")) { //$NON-NLS-1$
				return false;
			}
			if (MCUDebugPlugin.isDebugDeviceLessProject(config)) {
				// This is the only rejection here that tells the user why.
				setErrorMessage(Messages.MainTab_ERROR_DebugDeviceLessTargetIsNotSupported);
				return false;
			}
		} catch (CoreException e) {
			// hasNature throws when the project does not exist or is closed; that counts as
			// unsupported.
			return false;
		}

		return true;
	}
}
