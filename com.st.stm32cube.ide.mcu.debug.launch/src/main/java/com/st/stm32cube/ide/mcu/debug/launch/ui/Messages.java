/*
 * Holds the localized UI strings for the launch tabs and launch shortcut: the static block has NLS
 * fill each public static String field from the properties bundle named by BUNDLE_NAME, matching
 * each field name to a key.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of the bundle that NLS resolves to a messages properties file in this package, so
   * moving or renaming the package means updating this value.
   */
  private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.ui.messages"; //$NON-NLS-1$
  public static String MainTab_C_Application;
  public static String MainTab_Search;
  public static String MainTab_Browse;
  public static String MainTab_Program_already_used;
  public static String MainTab_ERROR_onlyElfApplicationsAreSupported;
  public static String DebuggerTab_autostartLocalGdbServer;
  public static String DebuggerTab_connectToRemoteGdbServer;
  public static String DebuggerTab_debuggerTabName;
  public static String DebuggerTab_debugProbe;
  public static String DebuggerTab_gdbConnectionSettings;
  public static String DebuggerTab_gdbServerCommandLineOption;
  public static String DebuggerTab_hostnameOrIpAdress;
  public static String DebuggerTab_portNumber;
  public static String DebugLaunchShortcut_binaries;
  public static String DebugLaunchShortcut_DIALOG_chooseABinaryToDebug;
  public static String DebugLaunchShortcut_DIALOG_HEADER_embeddedCCppApplication;
  public static String DebugLaunchShortcut_DIALOG_HEADER_launchConfigurationSelection;
  public static String DebugLaunchShortcut_DIALOG_launchConfigurationSelection;
  public static String DebugLaunchShortcut_qualifier;
  /**
   * MCUMainTab.checkProjectNature shows this as its error when the launch targets a device-less
   * debug project.
   */
  public static String MainTab_ERROR_DebugDeviceLessTargetIsNotSupported;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor keeps callers from creating instances, since the class only carries
   * static fields.
   */
  private Messages() {
  }
}
