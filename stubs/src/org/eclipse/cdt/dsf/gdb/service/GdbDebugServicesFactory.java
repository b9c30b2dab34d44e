/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.MIExpressions;
import org.eclipse.cdt.dsf.mi.service.MIRunControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/** Creates the services of a session for one GDB version. */
public class GdbDebugServicesFactory implements IDsfDebugServicesFactory {
	private final String fVersion;
	private final ILaunchConfiguration fConfiguration;

	public GdbDebugServicesFactory(String version, ILaunchConfiguration config) {
		fVersion = version;
		fConfiguration = config;
	}

	public String getVersion() {
		return fVersion;
	}

	/** Compares the GDB version of this factory with the given one, number by number. */
	protected int compareVersionWith(String version) {
		String[] mine = fVersion.split("\\."); //$NON-NLS-1$
		String[] other = version.split("\\."); //$NON-NLS-1$
		for (int i = 0; i < Math.max(mine.length, other.length); i++) {
			int a = i < mine.length ? Integer.parseInt("0" + mine[i].replaceAll("\\D.*", "")) : 0; //$NON-NLS-1$ //$NON-NLS-2$
			int b = i < other.length ? Integer.parseInt("0" + other[i].replaceAll("\\D.*", "")) : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		if (IGDBBackend.class.isAssignableFrom(clazz)) {
			return (V) createBackendGDBService(session, fConfiguration);
		} else if (ICommandControl.class.isAssignableFrom(clazz)) {
			return (V) createCommandControl(session, fConfiguration);
		} else if (IProcesses.class.isAssignableFrom(clazz)) {
			return (V) createProcessesService(session);
		} else if (IRunControl.class.isAssignableFrom(clazz)) {
			// Always the base MIRunControl, where CDT picks a run-control class by GDB version.
			return (V) new MIRunControl(session);
		} else if (IExpressions.class.isAssignableFrom(clazz)) {
			return (V) new MIExpressions(session);
		}
		// Any other service type gives null here, while CDT's factory also builds breakpoint,
		// memory, register, stack and other services.
		return null;
	}

	protected IGDBBackend createBackendGDBService(DsfSession session, ILaunchConfiguration lc) {
		if (compareVersionWith("7.12") >= 0) { //$NON-NLS-1$
			return new GDBBackend_7_12(session, lc);
		}
		return new GDBBackend(session, lc);
	}

	protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
		// Always the base GDBControl whatever fVersion is, where CDT picks a versioned GDBControl
		// subclass.
		return new GDBControl(session, config, new CommandFactory());
	}

	protected IProcesses createProcessesService(DsfSession session) {
		// Always GDBProcesses_7_0 whatever fVersion is, where CDT picks a versioned processes
		// class.
		return new GDBProcesses_7_0(session);
	}
}
