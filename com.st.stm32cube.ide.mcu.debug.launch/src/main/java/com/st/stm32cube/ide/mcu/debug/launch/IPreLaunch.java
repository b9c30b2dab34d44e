package com.st.stm32cube.ide.mcu.debug.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A definition of pre launcher (before running debug)
 *
 */
public interface IPreLaunch {

	/**
	 * Returns whether this launch configuration is supported
	 * @param configuration the ILaunchConfiguration to check
	 * @return true if it is supported, false otherwise
	 */
	public boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration);

	/**
	 * Execute preLaunch steps
	 * @param configuration the ILaunchConfiguration to pre launch
	 * @param mode the launching mode
	 * @param monitor a progress monitor
	 * @return true if the launch may continue
	 */
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode,
			IProgressMonitor monitor) throws CoreException;


	/**
	 * Execute steps before DebugSessionLaunchSequence
	 * @param configuration the ILaunchConfiguration to pre launch
	 * @throws Exception if a step fails
	 */
	public void execute(ILaunchConfiguration configuration) throws Exception;

	/**
     * Returns whether the image should be loaded by a delegate or by the GDB server. 
     * 
     * @param configuration ILaunchConfiguration to be pre-launched
     * @return true if the image should be loaded through a delegate, false if loaded through GDB
     */
    public boolean isDelegatedLoadImage(ILaunchConfiguration configuration);
}
