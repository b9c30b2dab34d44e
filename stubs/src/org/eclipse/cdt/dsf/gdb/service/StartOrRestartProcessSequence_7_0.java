/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ReflectionSequence;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.osgi.framework.FrameworkUtil;

import cdt.standin.Commands;

/** Starts or restarts the process: a temporary breakpoint at main when asked, then run (or continue). */
public class StartOrRestartProcessSequence_7_0 extends ReflectionSequence {
	private final IContainerDMContext fContainerDmc;
	private final Map<String, Object> fAttributes;
	private final DataRequestMonitor<IContainerDMContext> fRm;
	private DsfServicesTracker fTracker;
	private IGDBControl fCommandControl;

	public StartOrRestartProcessSequence_7_0(DsfExecutor executor, IContainerDMContext containerDmc,
			Map<String, Object> attributes, boolean restart, DataRequestMonitor<IContainerDMContext> rm) {
		// The restart flag is dropped, so starting and restarting run the same steps, unlike CDT's
		// sequence, which keeps it.
		super(executor, rm);
		fContainerDmc = containerDmc;
		fAttributes = attributes;
		fRm = rm;
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		if (GROUP_TOP_LEVEL.equals(group)) {
			// Only four steps, whereas CDT's sequence runs further steps between these, such as
			// setting up the inferior's console.
			return new String[] { "stepInitializeBaseSequence", "stepInsertStopOnMainBreakpoint", "stepRunProgram", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"stepCleanupBaseSequence" }; //$NON-NLS-1$
		}
		return null;
	}

	@Execute
	public void stepInitializeBaseSequence(RequestMonitor rm) {
		fTracker = new DsfServicesTracker(FrameworkUtil.getBundle(getClass()).getBundleContext(), fContainerDmc.getSessionId());
		fCommandControl = fTracker.getService(IGDBControl.class);
		rm.done();
	}

	@Execute
	public void stepInsertStopOnMainBreakpoint(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (fAttributes != null && CDebugUtils.getAttribute(fAttributes, "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false)) { //$NON-NLS-1$
			commands.add("-break-insert -t " + CDebugUtils.getAttribute(fAttributes, "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Commands.send(fCommandControl, commands, rm);
	}

	@Execute
	public void stepRunProgram(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		commands.add(useContinueCommand() ? "-exec-continue" : "-exec-run"); //$NON-NLS-1$ //$NON-NLS-2$
		Commands.send(fCommandControl, commands, rm);
	}

	@Execute
	public void stepCleanupBaseSequence(RequestMonitor rm) {
		fTracker.dispose();
		fRm.setData(fContainerDmc);
		rm.done();
	}

	protected boolean useContinueCommand() {
		// Fixed false, so -exec-run is always sent, whereas CDT decides from the back end's
		// session type and continues a remote target with -exec-continue.
		return false;
	}
}
