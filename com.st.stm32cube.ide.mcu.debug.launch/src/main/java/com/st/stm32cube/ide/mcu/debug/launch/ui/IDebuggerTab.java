package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Generic interface which have to be supported by the main
 * debugger tab object.
 *
 */
public interface IDebuggerTab {

  /**
   * Will be called by the sub page if the main page should
   * perform a refresh to adapt its layout.
   */
  public void subPageChanged();

  /**
   * @return the port number
   */
  public String getPortNumber();

  /**
   * all sub pages will be refresh when parameter is true.
   *
   * @param b value to be set
   */
  public void setPerformPageUpdate(boolean b);

  /**
   * Change the valid/invalid status of the Debug tab configuration.
   */
  public void updateLaunchConfigurationDialog();

  /**
   * Get the LaunchConfigurationDialog
   *
   * @return
   */
  public ILaunchConfigurationDialog getLaunchConfigurationDialog();

  /**
   * Schedule an UI update.
   */
  public void scheduleUpdateJob();

  /**
   * get the Shell that contains the UI Elements.
   *
   * @return the parent shell of the Debug configuration panel
   */
  public Shell getShell();

  /**
   * Store the control that will be place in the DebugTab empty space
   *
   * @param control
   */
  public void setControl(Control control);

  /**
   * Resize the frame space linked to the current selection (if needed)
   */
  void resizeScrolledComposite();

}
