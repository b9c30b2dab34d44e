package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.IPrimaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryCommandControl;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryGDBBackend;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartConfigurationsService;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartService;
import com.st.stm32cube.ide.mcu.debug.launch.service.secureState.ISecureStateService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * -This class is an extension to ServiceLaunchSequence which is overridden
 * -The added services are {@link IRestartService}, {@link IRestartConfigurationsService},
 * {@link ISecureStateService} and, when enabled, the live expression services
 *
 */
@SuppressWarnings({ "restriction" })
public class DSFServicesLaunchSequence extends ServicesLaunchSequence {

	// Kept so the added steps can reach the launch's service factory and session.
	private GdbLaunch fLaunch;

	public DSFServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm) {
		super(session, launch, pm);
		fLaunch = launch;
	}

	// The added steps run after all inherited ones, in the order added, so the standard services
	// are started before the restart and secure-state services.
	@Override
	public Sequence.Step[] getSteps() {

		// Retrieve default steps
		List<Step> steps = new ArrayList<>(Arrays.asList(super.getSteps()));

		// Add the custom services to the new sequence
		steps.add( new Sequence.Step() {


			@Override
			public void execute(RequestMonitor rm) {
				// Retrieve an instance of IRestartService, and invoke all methods related to the interface
				IRestartService restartService = fLaunch.getServiceFactory().createService(IRestartService.class, fLaunch.getSession());
				// The step completes when the service's initialize completes rm.
				restartService.initialize(rm);
			}
		});

		steps.add( new Sequence.Step() {


			@Override
			public void execute(RequestMonitor rm) {
				// Retrieve an instance of IRestartConfigurationsService, and invoke all methods related to the interface
				IRestartConfigurationsService restartService = fLaunch.getServiceFactory().createService(IRestartConfigurationsService.class, fLaunch.getSession());
				restartService.initialize(rm);
			}
		});

		steps.add( new Sequence.Step() {


			@Override
			public void execute(RequestMonitor rm) {
				// Retrieve an instance of the secure state service, and invoke all methods related to its initialization
				ISecureStateService secureStateService = fLaunch.getServiceFactory().createService(ISecureStateService.class, fLaunch.getSession());
				secureStateService.initialize(rm);
			}
		});


		try {

			ILaunchConfiguration lc = fLaunch.getLaunchConfiguration();

			// Live expression services are added only when this attribute is true; a missing
			// attribute counts as false.
			boolean liveEnabled = lc.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr",
					false);
			String serverName = HardwareDebugUtil.getServerName(lc)
					.orElse(null);


			// Server names must match exactly. J-Link and OpenOCD get a secondary backend, then
			// command control, then live data, in that order. The ST-LINK GDB server gets one
			// primary live data service, and any other server gets none.
			if (liveEnabled
					&& (serverName.equals("SEGGER J-LINK")
							|| serverName.equals("ST-LINK (OpenOCD)"))) {
				steps.add( new Sequence.Step() {

					@Override
					public void execute(RequestMonitor rm) {
						// Create the ISecondaryGDBBackend service from the factory installed into the session
						// See: {@link HardwareDebugServiceFactory#createService(Class, org.eclipse.cdt.dsf.service.DsfSession)}
						ISecondaryGDBBackend sec = fLaunch.getServiceFactory().createService(ISecondaryGDBBackend.class, fLaunch.getSession(),fLaunch.getLaunchConfiguration());

						// If we got a valid object, prime it by registering on the session and initializing it
						// otherwise, we are done with the execution
						if(sec != null) {
							sec.initialize(rm);
						} else {
							rm.done();
						}
					}
				});


				steps.add( new Sequence.Step() {

					@Override
					public void execute(RequestMonitor rm) {
						// Create the ISecondaryCommandControl service from the factory installed into the session
						// See: {@link HardwareDebugServiceFactory#createService(Class, org.eclipse.cdt.dsf.service.DsfSession)}
						ISecondaryCommandControl sec = fLaunch.getServiceFactory().createService(ISecondaryCommandControl.class, fLaunch.getSession(),fLaunch.getLaunchConfiguration());

						// If we got a valid object, prime it by registering on the session and initializing it
						// otherwise, we are done with the execution
						if(sec != null) {
							sec.initialize(rm);
						} else {
							rm.done();
						}
					}
				});



				steps.add( new Sequence.Step() {

					@Override
					public void execute(RequestMonitor rm) {
						// Create the ISecondaryGDBLiveDataService service from the factory installed into the session
						// See: {@link HardwareDebugServiceFactory#createService(Class, org.eclipse.cdt.dsf.service.DsfSession)}
						ISecondaryGDBLiveDataService sec = fLaunch.getServiceFactory().createService(ISecondaryGDBLiveDataService.class, fLaunch.getSession(),fLaunch.getLaunchConfiguration());

						// If we got a valid object, prime it by registering on the session and initializing it
						// otherwise, we are done with the execution
						if(sec != null) {
							sec.initialize(rm);
						} else {
							rm.done();
						}
					}
				});
			} else if (liveEnabled
					&& (serverName.equals("ST-LINK (ST-LINK GDB server)"))) {
				steps.add( new Sequence.Step() {
					@Override
					public void execute(RequestMonitor rm) {
						// Create the IPrimaryGDBLiveDataService service from the factory installed into the session
						// See: {@link HardwareDebugServiceFactory#createService(Class, org.eclipse.cdt.dsf.service.DsfSession)}
						IPrimaryGDBLiveDataService sec = fLaunch.getServiceFactory().createService(IPrimaryGDBLiveDataService.class, fLaunch.getSession(),fLaunch.getLaunchConfiguration());

						// If we got a valid object, prime it by registering on the session and initializing it
						// otherwise, we are done with the execution
						if(sec != null) {
							sec.initialize(rm);
						} else {
							rm.done();
						}
					}
				});
			}
		} catch (Exception e) {
			// Live expression steps are skipped when they cannot be set up
		}

		return steps.toArray(new Sequence.Step[steps.size()]);
	}

	// Usage values are recorded before the inherited sequence runs, and only when the server's
	// contribution provides an IMxUGDBServer device.
	@Override
	public void run() {
		ILaunchConfiguration configuration = fLaunch.getLaunchConfiguration();

		if (configuration != null)
		{
			IMxUGDBServer debugServer = null;
			IProject projInfo = null;

			// Get the debug server
			String serverName = HardwareDebugUtil.getServerName(configuration).orElse(null);
			if (serverName != null)
			{
				GDBJtagDeviceContribution gdbServerContribution = GDBServerContributionFactory
						.getGDBServerContribution(serverName);

				if (gdbServerContribution != null)
				{
					IGDBJtagDevice deviceInterface = gdbServerContribution.getDevice();
					if(deviceInterface instanceof IMxUGDBServer) {
						debugServer = (IMxUGDBServer)deviceInterface;
					}
				}
			}

			if(debugServer!=null) {
				projInfo = MCUDebugPlugin.getProject(configuration);

				Board board = MCUDebugPlugin.getBoardFromConfig(configuration).orElse(null);
				ITargetObject target = board;
				// Same rule as getTargetFromConfig: a missing or generic board falls back to the
				// MCU.
				if(board == null || board.isGeneric()) {
					target = MCUDebugPlugin.getMcuFromConfig(configuration).orElse(null);
				}
				if (target != null)
				{
					MCUAnalytics.registerData(projInfo, "CubeIDE_targetDevice", target.getName());
					// The series name is upper-cased, so the stored value does not depend on its
					// case.
					MCUAnalytics.registerData(projInfo, "CubeIDE_targetSerie", target.getSerie().getName().toUpperCase());
				}
				// Recorded even without a target; projInfo may be null here.
				MCUAnalytics.registerData(projInfo, "CubeIDE_debugServerName", serverName);
				debugServer.logAnalytics(configuration);
				MCUAnalytics.sendAnalyticsData();
			}
		}

		// The inherited sequence runs whether or not any values were recorded.
		super.run();
	}
}
