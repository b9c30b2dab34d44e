/*
 * Provides a DSF service that opens a restart configurations dialog for an MCU launch. When the
 * user confirms, it hands the restart to the restart service found in the same session. If the
 * user closes the dialog any other way, the debug command request is cancelled. The service
 * registers under its interface name only after the base initialization succeeds, and it
 * unregisters before the base shutdown runs.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.restart;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.ui.RestartConfigurationsDialog;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class RestartConfigurationsService extends AbstractDsfService implements IRestartConfigurationsService {

	private DsfSession fSession = null;
	private DsfExecutor fExecutor;

	public RestartConfigurationsService(DsfSession session) {
		super(session);
		fSession = session;
		fExecutor = fSession.getExecutor();
	}

	@Override
	public void initialize(RequestMonitor rm) {
		// Registration waits for the success handler, so it runs only after the base
		// initialization has finished. If initialization fails, the error reaches the caller's
		// monitor through the parent monitor and nothing is registered.
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				doInitialize(rm);

			}
		});
	}

	private void doInitialize(RequestMonitor rm) {
		// This publishes the service under its interface name with no properties, which is what
		// the services-tracker lookups in this package match on.
		register(new String[] { IRestartConfigurationsService.class.getName() }, new Hashtable<String, String>());
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		super.shutdown(rm);
	}

	@Override
	public void doRestartConfigurations(ICommandControlService.ICommandControlDMContext ctx,
			IDebugCommandRequest request, ILaunch launch, RequestMonitor rm) {
		// For launches of any other type, this method only completes the monitor.
		if (launch instanceof MCUGdbLaunch) {
			MCUGdbLaunch gdbLaunch = (MCUGdbLaunch) launch;
			// The dialog is parented to the active workbench window's shell, so this call expects
			// an active window to exist.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			RestartConfigurationsDialog restartConfDialog = new RestartConfigurationsDialog(window.getShell(),
					gdbLaunch);

			// Only an OK result leads on to the restart; any other result cancels the request.
			if (restartConfDialog.open() == Window.OK) {
				IRestartService restartService = getServicesTracker().getService(IRestartService.class);

				if (restartService != null) {
					// The monitor for the restart itself does nothing. Finishing the debug request
					// is left to the restart path.
					restartService.doRestart(ctx, request, gdbLaunch, new RequestMonitor(fExecutor, null) {
						@Override
						protected void handleCompleted() {
							// nothing to do when the restart is over
						}
					});
				}
			} else {
				request.cancel();
			}
		}

		// The monitor is completed in every branch without waiting for the restart that was
		// started above.
		rm.done();
	}

	@Override
	protected BundleContext getBundleContext() {
		return MCUDebugPlugin.getBundleContext();
	}
}
