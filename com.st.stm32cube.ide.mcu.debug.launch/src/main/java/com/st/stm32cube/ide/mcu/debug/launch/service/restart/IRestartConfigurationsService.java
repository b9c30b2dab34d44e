/*
 * Declares the DSF service that restarts a launch through a user configuration step. It takes the
 * command-control context, the debug command request and the launch, and it reports completion
 * through the request monitor.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.restart;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

public interface IRestartConfigurationsService extends IDsfService {
	void doRestartConfigurations(ICommandControlService.ICommandControlDMContext ctx, IDebugCommandRequest request,
			ILaunch launch, RequestMonitor rm);
}
