package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstraction layer for a GDB server integration.
 *
 */
public interface IMxUGDBServer {

  /**
   * Create GUI Controls, including sub pages.
   *
   * @param parent          The Composite Control is used as parent for the GUI controls.
   * @param debuggerDynamic the interface to be used for update signaling.
   */
  public void createControl(Composite parent, IDebuggerTab debuggerDynamic);

  /**
   * Follows the Eclipse launch tab pattern: copy the stored attributes of the configuration into
   * the controls.
   */
  public void initializeFrom(ILaunchConfiguration configuration);

  /**
   * Writes the current control values back into the working copy, the reverse of initializeFrom.
   */
  public void performApply(ILaunchConfigurationWorkingCopy configuration);

  public void doOnApply(ILaunchConfigurationWorkingCopy configuration);

  /**
   * Fills a new working copy with this server's default attribute values.
   */
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration);

  public Composite getControl();

  public String getDefaultIpAddress();

  public String getDefaultPortNumber();

  public boolean getAutoStartDefault();

  /**
   * Called when the connection mode switches, so controls that depend on auto-detection can be
   * updated.
   */
  void connectionModeChanged(boolean autoDetectMode);

  /**
   * Returns an Optional instead of null, so callers check presence rather than testing for null.
   */
  public Optional<String> getConfigurationErrorMsg();

  /**
   * prepare all files required by gdb server to be started with locations
   * equal to
   * those returned by #getServerStartArguments
   *
   * @param configuration the launch configuration
   * @return true if successful, false otherwise
   */
  public boolean generateServerStartFiles(ILaunchConfiguration configuration);

  /**
   * Get the arguments required when starting mcu gdb server.
   *
   * @param configuration the launch configuration
   * @param mode          the launch mode
   * @return the server start arguments
   */
  public List<String> getServerStartArguments(ILaunchConfiguration configuration, String mode) throws CoreException;

  /**
   * Get the environment variables required when starting mcu gdb server.
   *
   * @return the environment variables by name
   */
  public Map<String, String> getServerStartEnvironment();

  /**
   * @param configuration the launch configuration
   * @param commands      the command to be executed to reset the board
   * @throws CoreException
   */
  public void doReset(ILaunchConfiguration configuration, Collection<String> commands) throws CoreException;

  /**
   * Reset the board to a state from which launch sequence can start
   *
   * @param configuration the launch configuration
   *
   * @throws CoreException
   */
  public void doRestartInit(ILaunchConfiguration configuration) throws CoreException;

  /**
   * Configure the board
   *
   * @param configuration the launch configuration
   * @param commands      the configuration commands to be executed
   * @throws CoreException
   */
  public void doSetInitCommands(ILaunchConfiguration configuration, List<GDBServerCommandGroup> commands)
      throws CoreException;

  /**
   * Configure the board
   *
   * @param configuration the launch configuration
   * @param commands      the configuration commands to be executed
   * @throws CoreException
   */
  public void doSetDebugCommands(ILaunchConfiguration configuration, List<GDBServerCommandGroup> commands)
      throws CoreException;

  /**
   * Check if the specified core is supported
   *
   * @param coreName the core to check
   * @return true if it is supported, false otherwise
   */
  public boolean isDebugTargetSupported(String coreName, String coreType);

  /**
   * Return true if the provided debug feature is supported. False otherwise
   *
   * @param debugFeature the feature to check
   * @return true if the feature is supported
   */
  public boolean isDebugFeatureSupported(DebugFeatureEnum debugFeature);

  /**
   * Follows the DSF asynchronous convention: the result and any failure are reported through rm,
   * not by returning.
   */
  public void createSWVsession(ILaunchConfiguration configuration, IGDBControl dsfGdbControl, DsfSession dsfSession,
      RequestMonitor rm) throws CoreException;

  public String getDefaultGdbClient();

  /**
   * Both location lookups take the running launch and may throw CoreException, which callers must
   * handle before starting the server.
   */
  public String getServerInstallLocation(ILaunch launch) throws CoreException;

  public String getServerWorkingDir(ILaunch launch) throws CoreException;

  public String getServerPersistentArg();

  /**
   * The boolean result is this server's own check of the configuration before launching.
   */
  public boolean preLaunchCheck(ILaunchConfiguration configuration) throws CoreException;

  public void verifyServer(ILaunchConfiguration configuration, IProcess process) throws CoreException;

  /**
   * Unlike doReset, this takes no configuration and declares no checked exception.
   */
  public void doSystemResetAndHalt(Collection<String> commands);

  /**
   * Log analytics information related to the gdb server for this configuration
   */
  public void logAnalytics(ILaunchConfiguration configuration);

  /**
   * @return The attribute name that allows to store the list of launch configuration that must be restarted
   * before launching the current configuration.
   */
  public String getRestartConfigurationsAttributName();

}
