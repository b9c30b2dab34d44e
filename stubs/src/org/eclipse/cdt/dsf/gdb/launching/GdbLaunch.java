/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.launch.ContainerVMContext;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * A launch with its own DSF executor and session; the session knows it as its ILaunch model adapter. The Debug
 * view shows the session's container under it, as CDT's launch view model does, once the run control told its state.
 */
public class GdbLaunch extends Launch {
	private final DefaultDsfExecutor fExecutor;
	private final DsfSession fSession;
	private IDsfDebugServicesFactory fServiceFactory;
	private volatile boolean fShutDown;
	private volatile ContainerVMContext fContainer;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
		fExecutor = new DefaultDsfExecutor("DSF executor of " + (launchConfiguration == null ? mode : launchConfiguration.getName())); //$NON-NLS-1$
		fSession = DsfSession.startSession(fExecutor, "cdt.standin"); //$NON-NLS-1$
		fSession.registerModelAdapter(ILaunch.class, this);
		fSession.addServiceEventListener(this, null);
	}

	/** The run control's container changed state: its element follows and the Debug view refreshes the launch. */
	@DsfServiceEventHandler
	public void eventDispatched(IDMEvent<?> event) {
		if (event instanceof IRunControl.ISuspendedDMEvent || event instanceof IRunControl.IResumedDMEvent) {
			if (fContainer == null) {
				fContainer = new ContainerVMContext(this, event.getDMContext());
			}
			fContainer.setSuspended(event instanceof IRunControl.ISuspendedDMEvent);
			fireChanged();
		}
	}

	@Override
	public Object[] getChildren() {
		List<Object> children = new ArrayList<>(Arrays.asList(super.getChildren()));
		if (fContainer != null && fSession.isActive()) {
			// Adds the container element in this stub; in CDT the launch view model supplies it
			// instead.
			children.add(0, fContainer);
		}
		return children.toArray();
	}

	@Override
	public boolean hasChildren() {
		return getChildren().length > 0;
	}

	public DsfSession getSession() {
		return fSession;
	}

	public DsfExecutor getDsfExecutor() {
		return fExecutor;
	}

	public IDsfDebugServicesFactory getServiceFactory() {
		return fServiceFactory;
	}

	public void setServiceFactory(IDsfDebugServicesFactory factory) {
		fServiceFactory = factory;
	}

	/** Shuts the services of the session down (last started first), ends the session and its executor. */
	public void shutdownSession(final RequestMonitor rm) {
		if (fShutDown) {
			rm.done();
			return;
		}
		fShutDown = true;
		BundleContext context = FrameworkUtil.getBundle(GdbLaunch.class).getBundleContext();
		ServiceReference<?>[] refs = null;
		try {
			refs = context.getAllServiceReferences(null, "(" + IDsfService.PROP_SESSION_ID + "=" + fSession.getId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (InvalidSyntaxException e) {
			// cannot happen
		}
		final ServiceReference<?>[] services = refs == null ? new ServiceReference<?>[0] : refs;
		Arrays.sort(services, (a, b) -> Long.compare((Long) b.getProperty("service.id"), (Long) a.getProperty("service.id"))); //$NON-NLS-1$ //$NON-NLS-2$
		fExecutor.execute(() -> shutdownService(context, services, 0, rm));
	}

	private void shutdownService(BundleContext context, ServiceReference<?>[] services, int index, RequestMonitor rm) {
		if (index == services.length) {
			DsfSession.endSession(fSession);
			fireTerminate();
			rm.done();
			fExecutor.shutdown();
			return;
		}
		Object service = context.getService(services[index]);
		RequestMonitor next = new ImmediateRequestMonitor() {
			@Override
			protected void handleCompleted() {
				fExecutor.execute(() -> shutdownService(context, services, index + 1, rm));
			}
		};
		if (service instanceof IDsfService) {
			context.ungetService(services[index]);
			((IDsfService) service).shutdown(next);
		} else {
			next.done();
		}
	}

	@Override
	public boolean canTerminate() {
		return !fShutDown || super.canTerminate();
	}

	@Override
	public boolean isTerminated() {
		return fShutDown && (getProcesses().length == 0 || super.isTerminated());
	}

	/** Ends the processes of the launch (the GDB server) and the session. */
	@Override
	public void terminate() throws DebugException {
		super.terminate();
		shutdownSession(new ImmediateRequestMonitor());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		T result = super.getAdapter(adapter);
		return result != null ? result : (T) Platform.getAdapterManager().loadAdapter(this, adapter.getName());
	}
}
