package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Interface that an object should implement in order to be added as UI
 * to a startup tab.
 *
 */
public interface IMxUStartupTab {

  /**
   * This is the same constant as in IMxUStartupCpuTab. Interface fields are implicitly public
   * static final, so implementers can use it unqualified. A class implementing both interfaces
   * must qualify it, because an unqualified EMPTY_STRING would be ambiguous and not compile.
   */
  public final static String EMPTY_STRING = ""; //$NON-NLS-1$

  /**
   * @return the parent tab containing this part
   */
  public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab();

  /**
   * Called by the parent when the set default button are pushed
   * @param config
   */
  public void doSetDefaults(ILaunchConfigurationWorkingCopy config);

  /**
   * Some has changed in the implementation of the object that should cause
   * the button validation of the main page.
   */
  public void updateLaunchConfigurationDialog();

  /**
   * Schedule a computation that could change some field into the main page
   */
  public void scheduleUpdateJob();

  /**
   * get the reference to the main startup tab Shell
   * @return the reference to the parent Shell
   */
  public Shell getShell();

  /**
   * Set the string that will be shown as message in the main window
   * @param key the string to be shown
   */
  public void setMessage(String key);

  /**
   * Set a new string as error message to show in the main window
   * @param errorMessage
   */
  public void setErrorMessage(String errorMessage);

  /**
   * Set a new string as warning message to show in the main window
   * @param warningMessage
   */
  public void setWarningMessage(String warningMessage);

  /**
   * @return the last set error message
   */
  String getErrorMessage();

  /**
   * Create a generic button
   * @param parent
   * @param text
   * @param image
   * @return
   */
  public Button createPushButton(final Composite parent, String text, Image image);

  /**
   * @param initCommands
   */
  void setInitCommands(String initCommands);

  /**
   * force the space panel to go to the downside.
   */
  public void resizeScrolledComposite();

  /**
   * @param stopAt
   */
  void setStopAt(Boolean stopAt);

  /**
   * @param b
   */
  void setStopAtEnabled(boolean b);
}
