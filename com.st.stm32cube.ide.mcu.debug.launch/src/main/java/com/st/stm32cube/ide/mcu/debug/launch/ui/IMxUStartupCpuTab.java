package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;

/**
 * Common interface for all the GDB startup tab
 */
public interface IMxUStartupCpuTab {

  /**
   * The NON-NLS marker tells Eclipse string externalization not to flag this literal.
   */
  public final static String EMPTY_STRING = ""; //$NON-NLS-1$

  public void dispose();

  /**
   * Init the class from a startup tab launch
   *
   * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
   */
  public void initializeFrom(ILaunchConfiguration config);

  /**
   * Writes the tab's fields into the working copy, the counterpart of initializeFrom.
   */
  public void performApply(ILaunchConfigurationWorkingCopy config);

  public boolean isValid(ILaunchConfiguration config);

  public Composite getComposite();
}
