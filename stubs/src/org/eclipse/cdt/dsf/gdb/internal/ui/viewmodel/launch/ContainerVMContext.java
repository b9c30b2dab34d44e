/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.launch;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;

/**
 * The element that CDT's Debug view shows under a GDB launch for the session's container: the run control's
 * container context, adapting through the session's model adapters, labelled with the program and its state
 * (Suspended / Running), without children.
 */
@SuppressWarnings("restriction")
public class ContainerVMContext implements IDMVMContext, IElementContentProvider, IElementLabelProvider {
	private final GdbLaunch fLaunch;
	private final IDMContext fContainer;
	private volatile boolean fSuspended;

	public ContainerVMContext(GdbLaunch launch, IDMContext container) {
		fLaunch = launch;
		fContainer = container;
	}

	public void setSuspended(boolean suspended) {
		fSuspended = suspended;
	}

	@Override
	public IDMContext getDMContext() {
		return fContainer;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// CDT's Debug view makes the session's model adapters when it adapts the launch it shows
		fLaunch.getAdapter(adapter);
		return fContainer.getAdapter(adapter);
	}

	@Override
	public void update(ILabelUpdate[] updates) {
		String program = ""; //$NON-NLS-1$
		try {
			program = new Path(fLaunch.getLaunchConfiguration().getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")).toFile().getName(); //$NON-NLS-1$
		} catch (CoreException e) {
			// the label has no program
		}
		for (ILabelUpdate update : updates) {
			update.setLabel(program + (fSuspended ? " (Suspended)" : " (Running)"), 0); //$NON-NLS-1$ //$NON-NLS-2$
			update.done();
		}
	}

	@Override
	public void update(IChildrenCountUpdate[] updates) {
		for (IChildrenCountUpdate update : updates) {
			// No children in this stub, while CDT's Debug view lists the container's threads under
			// it.
			update.setChildCount(0);
			update.done();
		}
	}

	@Override
	public void update(IChildrenUpdate[] updates) {
		for (IChildrenUpdate update : updates) {
			update.done();
		}
	}

	@Override
	public void update(IHasChildrenUpdate[] updates) {
		for (IHasChildrenUpdate update : updates) {
			update.setHasChilren(false);
			update.done();
		}
	}
}
