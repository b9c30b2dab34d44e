/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.IProgressMonitor;

/** Creates the services of the session through the launch's factory and initializes them, in order. */
public class ServicesLaunchSequence extends Sequence {
	private final DsfSession fSession;
	private final GdbLaunch fLaunch;

	public ServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm) {
		super(session.getExecutor(), pm, "Initializing debugger services", "Aborting debugger services initialization", null); //$NON-NLS-1$ //$NON-NLS-2$
		fSession = session;
		fLaunch = launch;
	}

	@Override
	public Step[] getSteps() {
		// Five services only; CDT's sequence also creates stack, memory, breakpoint and other
		// services.
		Class<?>[] services = { IGDBBackend.class, ICommandControl.class, IProcesses.class, IRunControl.class, IExpressions.class };
		Step[] steps = new Step[services.length];
		for (int i = 0; i < services.length; i++) {
			final Class<?> service = services[i];
			steps[i] = new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					((IDsfService) fLaunch.getServiceFactory().createService(service, fSession, fLaunch.getLaunchConfiguration())).initialize(rm);
				}
			};
		}
		return steps;
	}
}
