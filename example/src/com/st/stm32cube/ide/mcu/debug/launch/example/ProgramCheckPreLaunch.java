/*
 * Checks before a launch that every load-list entry names an existing file, for configurations
 * whose server is ExampleGdbServer.NAME. preLaunchCheck stops at the first missing file, shows an
 * information dialog and returns false. A configuration with no parsable load list passes. execute
 * prints the configuration name and the number of load-list items to standard output.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.IPreLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The contributed pre-launch of the example server: the launch goes on only when every file of the load list
 * exists; before the launch sequence, it logs what will be downloaded.
 */
public class ProgramCheckPreLaunch implements IPreLaunch {

	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug.launch.example"; //$NON-NLS-1$

	@Override
	public boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration) {
		// A configuration with no server name is compared as "" and is not supported.
		return ExampleGdbServer.NAME.equals(HardwareDebugUtil.getServerName(configuration).orElse("")); //$NON-NLS-1$
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
		LoadListInfo loadList = LoadListInfo.parseLoadListInfo(configuration.getAttributes()).orElse(null);
		if (loadList != null) {
			for (LoadListInfo.LoadListItem item : loadList.getInternalItems()) {
				// isFile is false for a directory as well, so a folder path fails the check.
				if (!new File(item.getAbsolutePath()).isFile()) {
					MCULoggerPlugin.infoDialog(PLUGIN_ID, "Missing file", "No file " + item.getAbsolutePath() + " to load."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void execute(ILaunchConfiguration configuration) throws Exception {
		// When parseLoadListInfo gives nothing, an empty list is used and 0 items is printed.
		LoadListInfo loadList = LoadListInfo.parseLoadListInfo(configuration.getAttributes()).orElse(new LoadListInfo());
		System.out.println("Pre-launch of " + configuration.getName() + ": " + loadList.getInternalItems().size() + " load list items"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public boolean isDelegatedLoadImage(ILaunchConfiguration configuration) {
		return false;
	}
}
