/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.internal.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;

/** Adapts a GDB launch to the adapters of its session, created once per session and disposed when it ends. */
public class GdbAdapterFactory implements IAdapterFactory, ILaunchesListener2 {
	private static final Map<DsfSession, GdbSessionAdapters> SESSION_ADAPTERS = new ConcurrentHashMap<>();

	public GdbAdapterFactory() {
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
	}

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (!(adaptableObject instanceof GdbLaunch)) {
			return null;
		}
		GdbLaunch launch = (GdbLaunch) adaptableObject;
		DsfSession session = launch.getSession();
		if (!session.isActive()) {
			return null;
		}
		return SESSION_ADAPTERS.computeIfAbsent(session, s -> createGdbSessionAdapters(launch, s)).getLaunchAdapter(adapterType);
	}

	protected GdbSessionAdapters createGdbSessionAdapters(ILaunch launch, DsfSession session) {
		return new GdbSessionAdapters(launch, session, getAdapterList());
	}

	/**
	 * Lists no adapter types, unlike CDT's GdbAdapterFactory, which lists the Debug view adapters
	 * it provides for a launch.
	 */
	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[0];
	}

	@Override
	public void launchesTerminated(ILaunch[] launches) {
		for (ILaunch launch : launches) {
			if (launch instanceof GdbLaunch) {
				GdbSessionAdapters adapters = SESSION_ADAPTERS.remove(((GdbLaunch) launch).getSession());
				if (adapters != null) {
					adapters.dispose();
				}
			}
		}
	}

	@Override
	public void launchesRemoved(ILaunch[] launches) {
		launchesTerminated(launches);
	}

	@Override
	public void launchesAdded(ILaunch[] launches) {
	}

	@Override
	public void launchesChanged(ILaunch[] launches) {
	}
}
