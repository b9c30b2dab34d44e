/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.osgi.framework.FrameworkUtil;

/**
 * The GDB launch flow: build the project, refuse it when it has errors, then create the services for the version
 * of the configured GDB and run the command control's complete-initialization sequence.
 */
public class GdbLaunchDelegate extends LaunchConfigurationDelegate {
	public static final String ATTR_DEBUG_NAME = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME"; //$NON-NLS-1$
	/** Launch attribute holding the label of the GDB console. */
	public static final String ATTR_CLI_LABEL = "cdt.standin.cliLabel"; //$NON-NLS-1$
	private static final Pattern GDB_VERSION = Pattern.compile("GNU gdb.*?(\\d+\\.\\d+(\\.\\d+)?)"); //$NON-NLS-1$

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Returns the launch with no source locator, where CDT's delegate also initializes the
		// launch and gives it a source locator made for its session.
		return createGdbLaunch(configuration, mode, null);
	}

	protected GdbLaunch createGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator)
			throws CoreException {
		return new GdbLaunch(configuration, mode, locator);
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		return true;
	}

	/** Builds the project of the configuration; the workspace build is not needed after it. */
	@Override
	public boolean buildForLaunch(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject(config);
		if (project != null && project.isAccessible()) {
			buildProject(project, null, monitor);
		}
		return false;
	}

	protected void buildProject(IProject project, String buildConfigId, IProgressMonitor monitor) throws CoreException {
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
	}

	/** Refuses the launch when the project of the configuration has errors. */
	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		// Refuses at the first error marker without asking, where CDT's launch delegate asks the
		// user through a status handler whether to launch anyway.
		IProject project = getProject(config);
		if (project == null || !project.isAccessible()) {
			return true;
		}
		for (IMarker marker : project.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE)) { //$NON-NLS-1$
			if (marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) >= IMarker.SEVERITY_ERROR) {
				return false;
			}
		}
		return true;
	}

	private static IProject getProject(ILaunchConfiguration config) throws CoreException {
		String name = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (!(launch instanceof GdbLaunch)) {
			throw error("Invalid launch type: " + launch, null); //$NON-NLS-1$
		}
		GdbLaunch gdbLaunch = (GdbLaunch) launch;
		String version = getGDBVersion(config);
		// Only stores the console label as a launch attribute, where CDT's delegate hands the
		// label to the launch so that it adds the GDB console process.
		gdbLaunch.setAttribute(ATTR_CLI_LABEL, getCLILabel(config, version));
		gdbLaunch.setServiceFactory(newServiceFactory(config, version));
		DsfSession session = gdbLaunch.getSession();
		try {
			Sequence services = getServicesSequence(session, gdbLaunch, monitor);
			session.getExecutor().execute(services);
			services.get();
			DsfServicesTracker tracker = new DsfServicesTracker(FrameworkUtil.getBundle(GdbLaunchDelegate.class).getBundleContext(), session.getId());
			IGDBControl control = tracker.getService(IGDBControl.class);
			tracker.dispose();
			CountDownLatch ended = new CountDownLatch(1);
			RequestMonitorWithProgress rm = new RequestMonitorWithProgress(ImmediateExecutor.getInstance(), monitor) {
				@Override
				protected void handleCompleted() {
					ended.countDown();
				}
			};
			session.getExecutor().execute(() -> control.completeInitialization(rm));
			ended.await();
			if (!rm.isSuccess()) {
				throw new CoreException(rm.getStatus().isOK() ? Status.CANCEL_STATUS : rm.getStatus());
			}
		} catch (ExecutionException | InterruptedException | CoreException | RuntimeException e) {
			gdbLaunch.shutdownSession(new ImmediateRequestMonitor());
			if (e instanceof CoreException) {
				throw (CoreException) e;
			}
			throw error("Error in final launch sequence", e.getCause() != null ? e.getCause() : e); //$NON-NLS-1$
		}
	}

	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		return new GdbDebugServicesFactory(version, config);
	}

	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor rm) {
		return new ServicesLaunchSequence(session, (GdbLaunch) launch, rm);
	}

	protected String getCLILabel(ILaunchConfiguration config, String gdbVersion) throws CoreException {
		return config.getAttribute(ATTR_DEBUG_NAME, "gdb").trim() + " (" + gdbVersion + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The version that the configured GDB prints for --version. */
	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		String gdb = VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution(config.getAttribute(ATTR_DEBUG_NAME, "gdb"), false); //$NON-NLS-1$
		try {
			Process process = new ProcessBuilder(gdb, "--version").redirectErrorStream(true).start(); //$NON-NLS-1$
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					Matcher m = GDB_VERSION.matcher(line);
					if (m.find()) {
						return m.group(1);
					}
				}
			}
		} catch (IOException e) {
			throw error("Could not determine GDB version using command: " + gdb + " --version", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		throw error("Could not determine GDB version using command: " + gdb + " --version", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static CoreException error(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, "cdt.standin", message, cause)); //$NON-NLS-1$
	}
}
