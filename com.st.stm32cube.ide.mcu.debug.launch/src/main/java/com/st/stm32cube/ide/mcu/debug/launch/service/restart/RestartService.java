/*
 * Implements the DSF restart service. Restart is allowed only while run control reports the
 * context as suspended. A restart reads the restart list from the MCU launch's configuration. If
 * the list has strategies, the first strategy runs as a sequence on the session executor. If there
 * are none, the request goes to the restart configurations service, which asks the user and then
 * calls back into this service.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.restart;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.osgi.framework.BundleContext;

public class RestartService extends AbstractDsfService implements IRestartService {

	private DsfSession fSession = null;
	private DsfExecutor fExecutor;
	private IRunControl fRunControl;

	public RestartService(DsfSession session) {
		super(session);
		fSession = session;
		fExecutor = fSession.getExecutor();
	}

	@Override
	public void initialize(RequestMonitor rm) {
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				doInitialize(rm);

			}
		});
	}

	private void doInitialize(RequestMonitor rm) {
		register(new String[] { IRestartService.class.getName() }, new Hashtable<String, String>());
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		super.shutdown(rm);
	}

	/**
	 * Run control is looked up on first use and cached. That first call also registers this
	 * service as a listener for session events.
	 */
	private IRunControl getRunControl() {
		if (fRunControl == null) {
			fRunControl = getServicesTracker().getService(IRunControl.class);
			getSession().addServiceEventListener(this, null);
		}
		return fRunControl;
	}

	@Override
	public void canDoRestart(IRunControl.IExecutionDMContext ctx, DataRequestMonitor<Boolean> rm) {
		// A running target answers false, so restart is offered only at a halt.
		rm.done(getRunControl().isSuspended(ctx));
	}

	@Override
	public void doRestart(ICommandControlService.ICommandControlDMContext ctx, IDebugCommandRequest request,
			ILaunch launch, RequestMonitor rm) {
		// Only MCU launches that have a launch configuration go on to a restart.
		if (launch instanceof MCUGdbLaunch) {
			MCUGdbLaunch gdbLaunch = (MCUGdbLaunch) launch;

			ILaunchConfiguration launchConf = gdbLaunch.getLaunchConfiguration();
			if (launchConf != null) {

				// orElse(null) turns an absent restart list into null, and the code below treats
				// null the same as an empty strategy list.
				RestartListInfo restartListInfo = null;
				try {
					// parse the restart list information from the launch configuration
					restartListInfo = RestartListInfo.parseRestartListInfo(launchConf).orElse(null);
				} catch (CoreException e) {
					// If the configuration cannot be read, the failure is logged and the monitor
					// is completed. The debug request is not touched.
					MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e,
							"Failed to parse restart list information from the debug configuration");
					rm.done();
					return;
				}

				// The list starts empty, so a missing restart list falls through to the branch
				// that asks the user.
				ArrayList<RestartStrategy> restartStrategies = new ArrayList<RestartStrategy>();
				if (restartListInfo != null) {
					restartStrategies = restartListInfo.getInternalItems();
				}

				// With no strategies, the user picks one through the configuration service. Its
				// monitor finishes the request unless the request was cancelled, because
				// cancelling has already ended it.
				if (restartStrategies.isEmpty()) {
					IRestartConfigurationsService restartConfService = getServicesTracker()
							.getService(IRestartConfigurationsService.class);
					if (restartConfService != null) {
						restartConfService.doRestartConfigurations(ctx, request, gdbLaunch,
								new RequestMonitor(fExecutor, null) {
									@Override
									protected void handleCompleted() {
										if (!request.isCanceled()) {
											request.done();
										}
									}
								});
					}
				} else {
					// do restart with the first restart strategy in the list
					doRestartSequence(gdbLaunch, restartStrategies.get(0), rm, request);
				}
			}
		}
	}

	/**
	 * Builds the sequence with the caller's monitor and request, submits it to the session
	 * executor, and blocks on get() until it finishes. An interruption or a failure inside the
	 * sequence is logged, and the caller's monitor is completed.
	 */
	private void doRestartSequence(MCUGdbLaunch gdbLaunch, RestartStrategy restartStrategy, RequestMonitor rm,
			IDebugCommandRequest request) {
		RestartServiceSequence gdbRestartSeq = new RestartServiceSequence(gdbLaunch, fSession, restartStrategy, rm,
				request);
		fExecutor.execute(gdbRestartSeq);
		try {
			gdbRestartSeq.get();
		} catch (InterruptedException | ExecutionException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e,
					"Failed to execute the restart sequence");
			rm.done();
		}
	}

	@Override
	protected BundleContext getBundleContext() {
		return MCUDebugPlugin.getBundleContext();
	}
}
