/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.ReflectionSequence;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

import cdt.standin.Commands;

/** The last sequence of a launch: set GDB up once its services run. */
public class FinalLaunchSequence extends ReflectionSequence {
	private final DsfSession fSession;
	private final Map<String, Object> fAttributes;
	private DsfServicesTracker fTracker;
	private IGDBControl fCommandControl;

	public FinalLaunchSequence(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		super(session.getExecutor(), rm);
		fSession = session;
		fAttributes = attributes;
	}

	public DsfSession getSession() {
		return fSession;
	}

	protected Map<String, Object> getAttributes() {
		return fAttributes;
	}

	protected DsfServicesTracker getTracker() {
		return fTracker;
	}

	protected IGDBControl getCommandControl() {
		return fCommandControl;
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		// Runs only these four steps, where CDT's FinalLaunchSequence also sets GDB's options, the
		// program's arguments and environment, and breakpoint tracking at the top level.
		if (GROUP_TOP_LEVEL.equals(group)) {
			return new String[] { "stepInitializeFinalLaunchSequence", "stepSourceGDBInitFile", //$NON-NLS-1$ //$NON-NLS-2$
					"stepDataModelInitializationComplete", "stepCleanup" }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/** Sends the commands in order; the step ends when the last is done. */
	protected void sendCommands(List<String> commands, RequestMonitor rm) {
		Commands.send(fCommandControl, commands, rm);
	}

	@Execute
	public void stepInitializeFinalLaunchSequence(RequestMonitor rm) {
		fTracker = new DsfServicesTracker(FrameworkUtil.getBundle(FinalLaunchSequence.class).getBundleContext(), fSession.getId());
		fCommandControl = fTracker.getService(IGDBControl.class);
		if (fCommandControl == null) {
			rm.setStatus(new Status(IStatus.ERROR, "cdt.standin", "Cannot obtain control service")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		rm.done();
	}

	@Execute
	public void stepSourceGDBInitFile(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		String initFile = CDebugUtils.getAttribute(fAttributes, "org.eclipse.cdt.dsf.gdb.GDB_INIT", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!initFile.isEmpty()) {
			commands.add("source " + initFile); //$NON-NLS-1$
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepDataModelInitializationComplete(RequestMonitor rm) {
		// Ends at once, where CDT's step dispatches a data-model-initialized event in the session.
		rm.done();
	}

	@Execute
	public void stepCleanup(RequestMonitor rm) {
		fTracker.dispose();
		rm.done();
	}
}
