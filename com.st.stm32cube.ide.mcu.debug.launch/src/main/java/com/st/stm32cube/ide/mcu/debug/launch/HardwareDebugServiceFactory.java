/*
 * Builds the DSF services for a GDB debug session, choosing among version-specific classes by
 * comparing the GDB version given at construction against fixed thresholds. Both version ladders,
 * for the command control and for the processes service, test the newest threshold first, so the
 * first match wins. createService sends requests for the restart, restart-configuration,
 * secure-state, secondary-GDB and live-data service types to private builder methods, and sends
 * every other type to the parent factory. The secondary-GDB and live-data services are built only
 * when an ILaunchConfiguration is among the optional arguments.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.ide.mcu.debug.dsf.mi.commands.HardwareDebugCommandFactory;
import com.st.stm32cube.ide.mcu.debug.dsf.mi.commands.HardwareDebugCommandFactory_6_8;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.IPrimaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryCommandControl;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryGDBBackend;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.PrimaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryGDBBackend;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryGDBBackend_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryHardwareDebugGDBControl;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryHardwareDebugGDBControl_7_0;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryHardwareDebugGDBControl_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryHardwareDebugGDBControl_7_2;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryHardwareDebugGDBControl_7_4;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.SecondaryHardwareDebugGDBControl_7_7;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_0;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_1;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_10;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_11;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_2;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_2_1;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_3;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_4;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartConfigurationsService;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartService;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.RestartConfigurationsService;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.RestartService;
import com.st.stm32cube.ide.mcu.debug.launch.service.secureState.ISecureStateService;
import com.st.stm32cube.ide.mcu.debug.launch.service.secureState.SecureStateService;

import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Debug services factory adding the STM32 services
 */
@SuppressWarnings("restriction")
public class HardwareDebugServiceFactory extends GdbDebugServicesFactory {
 
  /**
   * The version string and configuration go to the parent; every compareVersionWith call below
   * compares against this version, with a result of zero or more meaning at or above the
   * threshold.
   */
  public HardwareDebugServiceFactory(String version, ILaunchConfiguration config) {
    super(version, config);
  }

  @Override
  protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
    // Thresholds run from newest to oldest, so the order of these checks decides the result. For
    // example, version 7.8 fails the 7.12 test and passes the 7.7 test, so it gets
    // HardwareDebugGDBControl_7_7.
    if (compareVersionWith("7.12") >= 0) { //$NON-NLS-1$
      return new HardwareDebugGDBControl_7_12(session, config, new HardwareDebugCommandFactory_6_8());
    }
    else if (compareVersionWith("7.7") >= 0) { //$NON-NLS-1$
      return new HardwareDebugGDBControl_7_7(session, config, new HardwareDebugCommandFactory_6_8());
    }
    else if (compareVersionWith("7.4") >= 0) //$NON-NLS-1$
      return new HardwareDebugGDBControl_7_4(session, config, new HardwareDebugCommandFactory_6_8());
    if (compareVersionWith("7.2") >= 0) //$NON-NLS-1$
      return new HardwareDebugGDBControl_7_2(session, config, new HardwareDebugCommandFactory_6_8());
    if (compareVersionWith("7.0") >= 0) //$NON-NLS-1$
      return new HardwareDebugGDBControl_7_0(session, config, new HardwareDebugCommandFactory_6_8());
    if (compareVersionWith("6.8") >= 0) //$NON-NLS-1$
      return new HardwareDebugGDBControl(session, config, new HardwareDebugCommandFactory_6_8());
    // This line is reached only when every check above fails, that is, for versions below 6.8.
    // Only here is the command factory the plain HardwareDebugCommandFactory instead of
    // HardwareDebugCommandFactory_6_8.
    return new HardwareDebugGDBControl(session, config, new HardwareDebugCommandFactory());
  }
 
  @Override
  protected IProcesses createProcessesService(DsfSession session) {
    // The same newest-first order applies here. Version 7.5 skips 7.12, 7.11 and 7.10 and stops at
    // 7.4. Version 7.2.5 matches "7.2.1" before reaching "7.2", while 7.2 itself gets
    // GDBExtendedProcesses_7_2.
    if (compareVersionWith("7.12") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_12(session);
    if (compareVersionWith("7.11") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_11(session);
    if (compareVersionWith("7.10") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_10(session);
    if (compareVersionWith("7.4") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_4(session);
    if (compareVersionWith("7.3") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_3(session);
    if (compareVersionWith("7.2.1") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_2_1(session);
    if (compareVersionWith("7.2") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_2(session);
    if (compareVersionWith("7.1") >= 0) //$NON-NLS-1$
      return new GDBExtendedProcesses_7_1(session);
    // Any version below 7.1 gets the 7.0 processes service; there is no separate branch for older
    // versions.
    return new GDBExtendedProcesses_7_0(session);
  }

  /**
   * isAssignableFrom is true when clazz is the STM32 interface or a subtype of it, so a request
   * for a narrower type is routed here too. The (V) casts are unchecked, and the caller receives
   * whatever the private builder returns.
   */
  @Override
  public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
	  
	// STM32 IRestartService 
	if (IRestartService.class.isAssignableFrom(clazz)) {
		// Restart, restart-configuration and secure-state services need only the session, so they
		// are built without looking at the optional arguments.
		return (V) createRestartService(session);
	}
	
	// STM32 IRestartConfigurationsService 
	if (IRestartConfigurationsService.class.isAssignableFrom(clazz)) {
		return (V) createRestartConfigurationsService(session);
	}
	
	// STM32 ISecureStateService 
	if (ISecureStateService.class.isAssignableFrom(clazz)) {
		return (V) createSecureStateService(session);
	}
	
	// STM32 ISecondaryGDBBackend 
	if (ISecondaryGDBBackend.class.isAssignableFrom(clazz)) {
		// The first ILaunchConfiguration among the optional arguments is used. If there is none,
		// no value is returned and control falls through to the later interface checks and finally
		// to the parent factory.
		for (Object arg : optionalArguments) {
			if (arg instanceof ILaunchConfiguration) {
				return (V) createSecondaryGDBBackendService(session, (ILaunchConfiguration) arg );
			}
		}
	}

	// STM32 ISecondaryCommandControl 
	if (ISecondaryCommandControl.class.isAssignableFrom(clazz)) {
		// Like the backend case, this service is built only when a launch configuration is passed;
		// otherwise the request reaches the parent factory.
		for (Object arg : optionalArguments) {
			if (arg instanceof ILaunchConfiguration) {
				return (V) createSecondaryGDBCommandControlService(session, (ILaunchConfiguration) arg );
			}
		}
	}

	// STM32 IPrimaryGDBLiveDataService 
	if (IPrimaryGDBLiveDataService.class.isAssignableFrom(clazz)) {
		// The primary live-data service is also built only when an ILaunchConfiguration is among
		// the optional arguments.
		for (Object arg : optionalArguments) {
			if (arg instanceof ILaunchConfiguration) {
				return (V) createPrimaryGDBLiveDataService(session, (ILaunchConfiguration) arg );
			}
		}
	}

	// STM32 ISecondaryGDBLiveDataService 
	if (ISecondaryGDBLiveDataService.class.isAssignableFrom(clazz)) {
		// The secondary live-data service follows the same rule: without an ILaunchConfiguration
		// the request reaches the parent factory.
		for (Object arg : optionalArguments) {
			if (arg instanceof ILaunchConfiguration) {
				return (V) createSecondaryGDBLiveDataService(session, (ILaunchConfiguration) arg );
			}
		}
	}
	
	
	// Default behavior
	return super.createService(clazz, session, optionalArguments);
  }

	// --------------------------------------------------------------------------------------
	// > STM32 SERVICES
	// * Primary GDB (IPrimaryGDBLiveDataService)
	// * Secondary GDB / GDB server (ISecondaryGDBBackend)
	// * Command control for data collection (ISecondaryCommandControl)
	// * Secondary data collection (ISecondaryGDBLiveDataService)
	// --------------------------------------------------------------------------------------
	
	private IPrimaryGDBLiveDataService createPrimaryGDBLiveDataService(DsfSession session, ILaunchConfiguration config) {
		// The primary live-data service is not tied to a GDB version, so it takes the session and
		// configuration directly.
		return new PrimaryGDBLiveDataService( session, config );
	}

	private ISecondaryGDBLiveDataService createSecondaryGDBLiveDataService(DsfSession session, ILaunchConfiguration config) {
		return new SecondaryGDBLiveDataService( session, config );
	}

    /**
     * This follows the same version ladder and command-factory choice as createCommandControl,
     * using the Secondary control classes, so the secondary control matches the primary one for a
     * given GDB version.
     */
    private ISecondaryCommandControl createSecondaryGDBCommandControlService(DsfSession session, ILaunchConfiguration config) {
        if (compareVersionWith("7.12") >= 0) { //$NON-NLS-1$
            return new SecondaryHardwareDebugGDBControl_7_12(session, config, new HardwareDebugCommandFactory_6_8());
          }
          else if (compareVersionWith("7.7") >= 0) { //$NON-NLS-1$
            return new SecondaryHardwareDebugGDBControl_7_7(session, config, new HardwareDebugCommandFactory_6_8());
          }
      else if (compareVersionWith("7.4") >= 0) //$NON-NLS-1$
        return new SecondaryHardwareDebugGDBControl_7_4(session, config, new HardwareDebugCommandFactory_6_8());
      if (compareVersionWith("7.2") >= 0) //$NON-NLS-1$
        return new SecondaryHardwareDebugGDBControl_7_2(session, config, new HardwareDebugCommandFactory_6_8());
      if (compareVersionWith("7.0") >= 0) //$NON-NLS-1$
        return new SecondaryHardwareDebugGDBControl_7_0(session, config, new HardwareDebugCommandFactory_6_8());
      if (compareVersionWith("6.8") >= 0) //$NON-NLS-1$
        return new SecondaryHardwareDebugGDBControl(session, config, new HardwareDebugCommandFactory_6_8());
      // For versions below 6.8, the plain HardwareDebugCommandFactory is used, as in the primary
      // ladder.
      return new SecondaryHardwareDebugGDBControl(session, config, new HardwareDebugCommandFactory());
    }
	  
	/**
	 * Only two backends exist: SecondaryGDBBackend_7_12 for version 7.12 and above, and
	 * SecondaryGDBBackend for every earlier version.
	 */
	private ISecondaryGDBBackend createSecondaryGDBBackendService(DsfSession session, ILaunchConfiguration config) {
        if (compareVersionWith("7.12") >= 0) { //$NON-NLS-1$
            return new SecondaryGDBBackend_7_12(session, config);
        }
        
		return new SecondaryGDBBackend(session, config);
	}

	/**
	 * A new instance is created on each call; this factory keeps no reference to the services it
	 * builds.
	 */
	private IRestartService createRestartService(DsfSession session) {
		return new RestartService( session );
	}

	private IRestartConfigurationsService createRestartConfigurationsService(DsfSession session) {
		return new RestartConfigurationsService( session );
	}

	private ISecureStateService createSecureStateService(DsfSession session) {
		return new SecureStateService( session );
	}

}
