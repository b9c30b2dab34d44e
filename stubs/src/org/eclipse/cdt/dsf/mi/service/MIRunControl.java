/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.AbstractDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandListener;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The run control of the stand-in target: halted once connected, running after continue or run (until a
 * temporary breakpoint set before stops it again), halted after interrupt. Each change is a session event.
 */
public class MIRunControl extends AbstractDsfService implements IRunControl, ICommandListener {

	public static class ContainerDMContext extends AbstractDMContext implements IContainerDMContext {
		public ContainerDMContext(String sessionId, IDMContext parent) {
			super(sessionId, new IDMContext[] { parent });
		}
	}

	private static class SuspendedEvent extends AbstractDMEvent<IDMContext> implements ISuspendedDMEvent {
		SuspendedEvent(IDMContext ctx) {
			super(ctx);
		}
	}

	private static class ResumedEvent extends AbstractDMEvent<IDMContext> implements IResumedDMEvent {
		ResumedEvent(IDMContext ctx) {
			super(ctx);
		}
	}

	private IMICommandControl fCommandControl;
	private IContainerDMContext fContainer;
	private boolean fSuspended;
	private boolean fTemporaryBreakpoint;

	public MIRunControl(DsfSession session) {
		super(session);
	}

	@Override
	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(MIRunControl.class).getBundleContext();
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				fCommandControl = getServicesTracker().getService(IMICommandControl.class);
				fContainer = new ContainerDMContext(getSession().getId(), fCommandControl.getContext());
				fCommandControl.addCommandListener(MIRunControl.this);
				register(new String[] { IRunControl.class.getName() }, new Hashtable<String, String>());
				rm.done();
			}
		});
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		fCommandControl.removeCommandListener(this);
		unregister();
		super.shutdown(rm);
	}

	@Override
	public boolean isSuspended(IExecutionDMContext context) {
		// Ignores the context and answers with the one flag kept for the whole target, while CDT's
		// MIRunControl answers for the given thread or container.
		return fSuspended;
	}

	@Override
	public void commandDone(ICommandToken token, ICommandResult result) {
		String command = token.getCommand().toString().trim();
		if (result instanceof MIInfo && ((MIInfo) result).isError()) {
			return;
		}
		if (command.startsWith("tbreak") || command.startsWith("-break-insert -t")) { //$NON-NLS-1$ //$NON-NLS-2$
			fTemporaryBreakpoint = true;
		} else if (command.startsWith("target ") || command.startsWith("-target-select") //$NON-NLS-1$ //$NON-NLS-2$
				|| command.equals("interrupt") || command.startsWith("-exec-interrupt")) { //$NON-NLS-1$ //$NON-NLS-2$
			setSuspended(true);
		} else if (command.equals("continue") || command.equals("c") || command.startsWith("-exec-continue") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| command.equals("run") || command.startsWith("-exec-run")) { //$NON-NLS-1$ //$NON-NLS-2$
			setSuspended(false);
			if (fTemporaryBreakpoint) {
				fTemporaryBreakpoint = false;
				setSuspended(true);
			}
		}
	}

	private void setSuspended(boolean suspended) {
		fSuspended = suspended;
		getSession().dispatchEvent(suspended ? new SuspendedEvent(fContainer) : new ResumedEvent(fContainer), null);
	}

	@Override
	public void commandQueued(ICommandToken token) {
	}

	@Override
	public void commandSent(ICommandToken token) {
	}

	@Override
	public void commandRemoved(ICommandToken token) {
	}
}
