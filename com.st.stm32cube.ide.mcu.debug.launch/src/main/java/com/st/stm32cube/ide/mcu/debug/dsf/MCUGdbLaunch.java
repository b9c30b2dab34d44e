/*
 * Extends the CDT GDB launch with lookups of the launch's project and of the other running
 * launches of that same project. The group is rebuilt from the launch manager on every call, so
 * parent and children reflect the launches alive at that moment. The first launch of the group, in
 * launch manager order, acts as parent.
 */
package com.st.stm32cube.ide.mcu.debug.dsf;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * The launch of an STM32 debug session. The running launches of one project form a multi-core group: the
 * first one is the parent of the others.
 */
public class MCUGdbLaunch extends GdbLaunch {

	public MCUGdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	/**
	 * Throws instead of returning null, so callers get either a project or a CoreException naming
	 * the configuration.
	 */
	public IProject getProjectFromLaunchConf() throws CoreException {
		IProject project = getLaunchConfiguration() == null ? null : MCUDebugPlugin.getProject(getLaunchConfiguration());
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug", //$NON-NLS-1$
					"No project in launch configuration " + getLaunchConfiguration())); //$NON-NLS-1$
		}
		return project;
	}

	private List<MCUGdbLaunch> getGroup() {
		List<MCUGdbLaunch> group = new ArrayList<>();
		// A launch without a configuration or project has a null project here and then groups with
		// other launches whose project is also null, since Objects.equals treats two nulls as
		// equal.
		IProject project = getLaunchConfiguration() == null ? null : MCUDebugPlugin.getProject(getLaunchConfiguration());
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			if (launch instanceof MCUGdbLaunch && !launch.isTerminated() && launch.getLaunchConfiguration() != null
					&& Objects.equals(project, MCUDebugPlugin.getProject(launch.getLaunchConfiguration()))) {
				group.add((MCUGdbLaunch) launch);
			}
		}
		return group;
	}

	public MCUGdbLaunch getParentLaunch() {
		List<MCUGdbLaunch> group = getGroup();
		// Example: with running launches A, B and C of one project, B and C get A, and A gets
		// null.
		return group.isEmpty() || group.get(0) == this ? null : group.get(0);
	}

	public List<MCUGdbLaunch> getChildsLaunches() {
		List<MCUGdbLaunch> group = getGroup();
		if (group.isEmpty() || group.get(0) != this) {
			return new ArrayList<>();
		}
		// For A, B and C this gives B and C to A and an empty list to B; the result is a new list,
		// separate from the group.
		return new ArrayList<>(group.subList(1, group.size()));
	}
}
