/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service.command;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.gdb.launching.FinalLaunchSequence;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.AbstractMIControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The GDB command control: needs its back end, creates its event processors and registers itself. */
public class GDBControl extends AbstractMIControl implements IGDBControl {
	private final ILaunchConfiguration fLaunchConfiguration;
	private IEventProcessor[] fEventProcessors = new IEventProcessor[0];

	public GDBControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		super(session, "gdbcontrol[" + session.getId() + "]", factory); //$NON-NLS-1$ //$NON-NLS-2$
		fLaunchConfiguration = config;
	}

	@Override
	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(GDBControl.class).getBundleContext();
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				if (getGDBBackend() == null) {
					rm.setStatus(new Status(IStatus.ERROR, "cdt.standin", "No GDB back end in session " + getSession().getId())); //$NON-NLS-1$ //$NON-NLS-2$
					rm.done();
					return;
				}
				fEventProcessors = new IEventProcessor[] { createMIRunControlEventProcessor(GDBControl.this, getContext()),
						createCLIEventProcessor(GDBControl.this, getContext()), createControlEventProcessor() };
				// CDT's GDBControl also starts command processing on the back end's MI input and
				// output streams during initialization, and this stub does not, so nothing here
				// reads from or writes to a GDB process.
				doRegisterStep(rm);
			}
		});
	}

	@Override
	public void shutdown(final RequestMonitor rm) {
		// Only the listeners are removed and the control unregistered; CDT also stops its command
		// processing on shutdown.
		for (IEventProcessor processor : fEventProcessors) {
			processor.dispose();
		}
		undoRegisterStep(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				GDBControl.super.shutdown(rm);
			}
		});
	}

	protected IGDBBackend getGDBBackend() {
		return getServicesTracker().getService(IGDBBackend.class);
	}

	protected void doRegisterStep(RequestMonitor requestMonitor) {
		register(new String[] { ICommandControl.class.getName(), ICommandControlService.class.getName(),
				IMICommandControl.class.getName(), AbstractMIControl.class.getName(), IGDBControl.class.getName() },
				new Hashtable<String, String>());
		requestMonitor.done();
	}

	protected void undoRegisterStep(RequestMonitor requestMonitor) {
		unregister();
		requestMonitor.done();
	}

	protected IEventProcessor createMIRunControlEventProcessor(AbstractMIControl connection, ICommandControlDMContext controlDmc) {
		return createEventProcessor(connection);
	}

	protected IEventProcessor createCLIEventProcessor(ICommandControlService connection, ICommandControlDMContext controlDmc) {
		return createEventProcessor(connection);
	}

	protected IEventProcessor createControlEventProcessor() {
		return createEventProcessor(this);
	}

	/** GDB output is not parsed here (GDB is a device): the processors only listen. */
	private static IEventProcessor createEventProcessor(ICommandControlService connection) {
		IEventProcessor processor = new IEventProcessor() {
			@Override
			public void eventReceived(Object output) {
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

			@Override
			public void commandDone(ICommandToken token, ICommandResult result) {
			}

			@Override
			public void dispose() {
				connection.removeCommandListener(this);
				connection.removeEventListener(this);
			}
		};
		connection.addCommandListener(processor);
		connection.addEventListener(processor);
		return processor;
	}

	protected Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		return new FinalLaunchSequence(getSession(), attributes, rm);
	}

	@Override
	public void completeInitialization(RequestMonitorWithProgress rm) {
		try {
			getExecutor().execute(getCompleteInitializationSequence(fLaunchConfiguration.getAttributes(), rm));
		} catch (CoreException e) {
			rm.setStatus(e.getStatus());
			rm.done();
		}
	}
}
