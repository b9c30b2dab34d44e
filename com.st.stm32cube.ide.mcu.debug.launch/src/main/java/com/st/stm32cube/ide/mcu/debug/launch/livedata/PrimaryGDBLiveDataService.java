/*
 * Live data service that runs the inherited variable operations through the session's standard
 * IMICommandControl, which it looks up during initialization.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PrimaryGDBLiveDataService extends AbstractGDBLiveDataService implements IPrimaryGDBLiveDataService {

	private IMICommandControl commandControl;

	public PrimaryGDBLiveDataService(DsfSession session, ILaunchConfiguration configuration) {
		super(session);
	}

	@Override
	public IMICommandControl getCommandControl() {
		return commandControl;
	}

	@Override
	protected void initializeCommandControl(RequestMonitor requestMonitor) {
		commandControl = getServicesTracker().getService(IMICommandControl.class);

		// A missing control sets an error status, which stops the base class from registering this
		// service; done is called in both cases.
		if (commandControl == null)
			requestMonitor.setStatus(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug", "Failed to initialize PrimaryGDBLiveDataService"));

		requestMonitor.done();
	}

}
