/*
 * Replaces only the restart step of its parent handler. Enablement and the single completion of
 * the request monitor still come from DSFRestartHandler, so this class differs only in which
 * session service carries out the command.
 */
package com.st.stm32cube.ide.mcu.debug.launch.handler;

import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartConfigurationsService;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

/**
 * The restart configurations command of a debug session: enabled as the restart, it opens the restart
 * configurations through {@link IRestartConfigurationsService#doRestartConfigurations}.
 */
public class DSFRestartConfigurationsHandler extends DSFRestartHandler implements IRestartConfigurationsHandler {

	public DSFRestartConfigurationsHandler(DsfSession session, ILaunch launch) {
		super(session, launch);
	}

	@Override
	protected void execute(ICommandControlService.ICommandControlDMContext context, IDebugCommandRequest request,
			RequestMonitor rm) {
		IRestartConfigurationsService service = getService(IRestartConfigurationsService.class);
		if (service != null) {
			service.doRestartConfigurations(context, request, fLaunch, rm);
		} else {
			// With no such service in the session, the request is ended at once. The caller's own
			// rm.done() still ends the monitor afterwards.
			request.done();
		}
	}
}
