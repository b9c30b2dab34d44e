package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An interface that will represent a different part of the GUI
 */
public interface IGenericDebugConfigElement {

  /**
   * This element can manage the launch configuration or not
   *
   * @param configuration configuration to check
   *
   * @return true if this part allow the configuration of the input launch configuration
   */
  boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration);

  /**
   * Get the Composite Control which implemented a Debugger part
   */
  public Control createControl(Composite parent, IDebuggerTab tab);

  /**
   * Release all resources allocated by this part.
   */
  public void dispose();

  /**
   * Init the class from a debugtab launch
   *
   * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
   */
  public void initializeFrom(ILaunchConfiguration configuration);

  /**
   * check the launch configuration
   *
   * @see ILaunchConfigurationTab#isValid(ILaunchConfiguration)
   */
  public boolean isValid(ILaunchConfiguration launchConfig);

  /**
   * save the configuration in the working copy
   *
   * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
   */
  public void performApply(ILaunchConfigurationWorkingCopy configuration);

  /**
   * Set the default value for the launch configuration
   *
   * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
   */
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration);

  /**
   * a error message generated during the launch configuration checking
   *
   * @return the error message
   */
  public String getErrorMessage();

  /**
   * a warning message generated during the launch configuration checking
   *
   * @return the warning message
   */
  public String getWarningMessage();

  /**
   * @param isVisible if true the part this component is visible
   */
  void setVisible(boolean isVisible);
}
