package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch configuration tab helper.
 */
public class TabHelper {

	/**
	 * The empty string is the default for missing attributes and also marks the end of the per-CPU
	 * binary list.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Per-CPU attributes are named base + "_multicpu_" + index, for example ATTR_PROGRAM_NAME +
	 * "_multicpu_2". CPU index 0 or below uses the base name alone.
	 */
	private static final String MULTICPU = "_multicpu_"; //$NON-NLS-1$

	/***********************************************************************************
	 * function: getProject
	 *
	 * Get the selected project from a launch configuration.
	 *
	 * input parameters: config - The launch configuration
	 *
	 * return: The project, or null if none is set
	 **********************************************************************************/
	public IProject getProject( ILaunchConfiguration config) throws CoreException {
		// Returns null when the project name attribute is empty. Otherwise it returns a workspace
		// handle, which may name a project that does not exist.
		IProject project = null;
		String projText = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME,
				EMPTY_STRING);
		if (null != projText && !projText.isEmpty()) {
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projText);
		}
		return project;
	}

	/***********************************************************************************
	 * function: getNbCpusFromConfig
	 *
	 * Get the number of cpus from a launch configuration based on the selected project.
	 *
	 * input parameters: The launch configuration
	 *
	 * return: The number of cpus
	 **********************************************************************************/
	public int getNbCpusFromConfig(ILaunchConfiguration config) {
		// Falls back to 1 CPU when no project is set or reading the configuration fails.
		int nbCpus = 1;
		try {
			IProject project = getProject(config);
			if (project != null) {
				Mcu mcu = TargetHelper.getMcu(project);
				nbCpus = mcu.getCpus().size();
			}
		}
		catch( CoreException ce ) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", ce, //$NON-NLS-1$
					"Failed to get number of cpus from config"); //$NON-NLS-1$
		}
		return nbCpus;
	}

	/***********************************************************************************
	 * function: getBinaryFromConfig
	 *
	 * Get the binary to load from a launch configuration .
	 *
	 * input parameters: The launch configuration
	 *
	 * return: The binary name
	 **********************************************************************************/
	public String getBinaryFromConfig(ILaunchConfiguration config) {
		String binStr = EMPTY_STRING;
		try {
			binStr = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, EMPTY_STRING);
		} catch (CoreException e) {
			Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
		return binStr;
	}

	/***********************************************************************************
	 * function: getBinariesFromConfig
	 *
	 * Get the list of binaries from a launch configuration.
	 *
	 * input parameters: The launch configuration
	 *
	 * return: The list of binaries
	 **********************************************************************************/
	public List<String> getBinariesFromConfig(ILaunchConfiguration config) {
		List<String> binaries = new ArrayList<>();

		try {
			// The unsuffixed attribute is CPU 0, so suffixes start at 1. The scan stops at the
			// first empty value. With _1 empty and _2 set, only the base binary is returned. An
			// empty base gives an empty list.
			int i = 1;
			String programName = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, EMPTY_STRING);
			while ( !programName.isEmpty() )
			{
				binaries.add(programName);
				programName = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME + MULTICPU +i, EMPTY_STRING);
				i++;
			}
		} catch (CoreException ce) {
			Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, ce.getMessage(), ce)); //$NON-NLS-1$
		}
		return binaries;

	}

	/***********************************************************************************
	 * function: setAttribute
	 *
	 * Set an attribute in a launch configuration.
	 * Handle if it is a multi-cpu attribute.
	 *
	 * input parameters: config - The launch configuration
	 * 					 attribute - The attribute to set
	 * 					 index - The cpu index (no suffix if 0 or less)
	 * 					 value - The attribute value
	 *
	 * return: N/A
	 **********************************************************************************/
	public void setAttribute(ILaunchConfigurationWorkingCopy config, String attribute, int index, String value)
	{
		// Null is stored as the empty string. For a program name, an empty value at index n ends
		// the scan in getBinariesFromConfig there.
		if( null == value || value.isEmpty() ) {
			value = EMPTY_STRING;
		}
		// Index 0 and negative indices share the unsuffixed name.
		if( index > 0 ) {
			attribute = attribute + MULTICPU + index;
		}
		config.setAttribute(attribute, value);
	}

	/***********************************************************************************
	 * function: setAttribute
	 *
	 * Set an attribute in a launch configuration.
	 * Handle if it is a multi-cpu attribute.
	 *
	 * input parameters: config - The launch configuration
	 * 					 attribute - The attribute to set
	 * 					 index - The cpu index (no suffix if 0 or less)
	 * 					 value - The attribute value
	 *
	 * return: N/A
	 **********************************************************************************/
	public void setAttribute(ILaunchConfigurationWorkingCopy config, String attribute, int index, int value)
	{
		if( index > 0 ) {
			attribute = attribute + MULTICPU + index;
		}
		config.setAttribute(attribute, value);
	}

	/***********************************************************************************
	 * function: setAttribute
	 *
	 * Set an attribute in a launch configuration.
	 * Handle if it is a multi-cpu attribute.
	 *
	 * input parameters: config - The launch configuration
	 * 					 attribute - The attribute to set
	 * 					 index - The cpu index (no suffix if 0 or less)
	 * 					 value - The attribute value
	 *
	 * return: N/A
	 **********************************************************************************/
	public void setAttribute(ILaunchConfigurationWorkingCopy config, String attribute, int index, boolean value)
	{
		if( index > 0 ) {
			attribute = attribute + MULTICPU + index;
		}
		config.setAttribute(attribute, value);
	}

	/***********************************************************************************
	 * function: getAttribute
	 *
	 * Get an attribute from a launch configuration.
	 * Handle if it is a multi-cpu attribute.
	 *
	 * input parameters: config - The launch configuration
	 * 					 attribute - The attribute to get
	 * 					 index - The cpu index (no suffix if 0 or less)
	 * 					 defaultValue - The attribute default value
	 *
	 * return: The attribute value
	 **********************************************************************************/
	public String getAttribute(ILaunchConfiguration config, String attribute, int index, String defaultValue)
	{
		// The default is returned when the attribute is missing, and also when reading fails, in
		// which case the error is logged.
		String value = defaultValue;
		if( index > 0 ) {
			attribute = attribute + MULTICPU + index;
		}
		try {
			value = config.getAttribute(attribute, defaultValue);
		} catch (CoreException e) {
			Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
		return value;
	}

	/***********************************************************************************
	 * function: getAttribute
	 *
	 * Get an attribute from a launch configuration.
	 * Handle if it is a multi-cpu attribute.
	 *
	 * input parameters: config - The launch configuration
	 * 					 attribute - The attribute name
	 * 					 index - The cpu index (no suffix if 0 or less)
	 * 					 defaultValue - The default value
	 *
	 * return: The attribute value
	 **********************************************************************************/
	public int getAttribute(ILaunchConfiguration config, String attribute, int index, int defaultValue)
	{
		int value = defaultValue;
		if( index > 0 ) {
			attribute = attribute + MULTICPU + index;
		}
		try {
			value = config.getAttribute(attribute, defaultValue);
		} catch (CoreException e) {
			Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
		return value;
	}

	/***********************************************************************************
	 * function: getAttribute
	 *
	 * Get an attribute from a launch configuration.
	 * Handle if it is a multi-cpu attribute.
	 *
	 * input parameters: config - The launch configuration
	 * 					 attribute - The attribute name
	 * 					 index - The cpu index (no suffix if 0 or less)
	 * 					 defaultValue - The default value
	 *
	 * return: The attribute value
	 **********************************************************************************/
	public boolean getAttribute(ILaunchConfiguration config, String attribute, int index, boolean defaultValue)
	{
		boolean value = defaultValue;
		if( index > 0 ) {
			attribute = attribute + MULTICPU + index;
		}
		try {
			value = config.getAttribute(attribute, defaultValue);
		} catch (CoreException e) {
			Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
		return value;
	}

}
