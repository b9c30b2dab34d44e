/*
 * Declares the DSF restart service. One call answers whether an execution context can restart, and
 * the other restarts a launch for a debug command request. Both calls report their result through
 * a request monitor.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.restart;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

public interface IRestartService extends IDsfService {
	/**
	 * The answer comes back through the data request monitor and not as a return value.
	 */
	void canDoRestart(IRunControl.IExecutionDMContext ctx, DataRequestMonitor<Boolean> rm);

	void doRestart(ICommandControlService.ICommandControlDMContext ctx, IDebugCommandRequest request, ILaunch launch,
			RequestMonitor rm);
}
