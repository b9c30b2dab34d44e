/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.mi.service.MIRunControl;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The processes service: the one process of the target, and restarting it runs the start-or-restart sequence. */
public class GDBProcesses_7_0 extends AbstractDsfService implements IGDBProcesses {

	public GDBProcesses_7_0(DsfSession session) {
		super(session);
	}

	@Override
	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(GDBProcesses_7_0.class).getBundleContext();
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				// Registers under IProcesses and IGDBProcesses only, whereas CDT also registers
				// this service as IMIProcesses, so a lookup of IMIProcesses finds nothing with
				// this stub.
				register(new String[] { IProcesses.class.getName(), IGDBProcesses.class.getName() },
						new Hashtable<String, String>());
				rm.done();
			}
		});
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		super.shutdown(rm);
	}

	@Override
	public IContainerDMContext createContainerContextFromGroupId(ICommandControlDMContext controlDmc, String groupId) {
		// The groupId argument is ignored, so every group gets an alike container context built
		// from the control context alone; CDT keeps the group id in the context it returns.
		return new MIRunControl.ContainerDMContext(controlDmc.getSessionId(), controlDmc);
	}

	@Override
	public void restart(IContainerDMContext containerDmc, Map<String, Object> attributes,
			DataRequestMonitor<IContainerDMContext> rm) {
		getExecutor().execute(getStartOrRestartProcessSequence(getExecutor(), containerDmc, attributes, true, rm));
	}

	protected Sequence getStartOrRestartProcessSequence(DsfExecutor executor, IContainerDMContext containerDmc,
			Map<String, Object> attributes, boolean restart, DataRequestMonitor<IContainerDMContext> rm) {
		return new StartOrRestartProcessSequence_7_0(executor, containerDmc, attributes, restart, rm);
	}
}
