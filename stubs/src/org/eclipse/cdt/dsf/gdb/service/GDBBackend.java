/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.service;

import java.util.Hashtable;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The GDB back end of a session. GDB is a device here: no process is started, the program path is kept. */
public class GDBBackend extends AbstractDsfService implements IGDBBackend {
	private final ILaunchConfiguration fLaunchConfiguration;

	public GDBBackend(DsfSession session, ILaunchConfiguration lc) {
		super(session);
		fLaunchConfiguration = lc;
	}

	@Override
	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(GDBBackend.class).getBundleContext();
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				doRegisterStep(rm);
			}
		});
	}

	protected void doRegisterStep(RequestMonitor requestMonitor) {
		// Registers under IGDBBackend only, whereas CDT's back end also registers as IMIBackend,
		// so a service lookup by IMIBackend finds nothing with this stub.
		register(new String[] { IGDBBackend.class.getName() }, new Hashtable<String, String>());
		requestMonitor.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		super.shutdown(rm);
	}

	@Override
	public IPath getProgramPath() {
		try {
			String program = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(
					fLaunchConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""), false); //$NON-NLS-1$
			IPath path = new Path(program);
			String projectName = fLaunchConfiguration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			if (!path.isAbsolute() && !projectName.isEmpty()) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				if (project.getLocation() != null) {
					path = project.getLocation().append(path);
				}
			}
			return path;
		} catch (CoreException e) {
			return null;
		}
	}
}
