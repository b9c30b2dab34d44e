/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The Main tab of a C/C++ launch: the project and the program (C/C++ application) to debug. */
public class CMainTab extends AbstractLaunchConfigurationTab {
	/** Flag: do not require a program. */
	public static final int DONT_CHECK_PROGRAM = 2;

	private final int fFlags;
	protected Text fProjText;
	protected Text fProgText;

	public CMainTab(int flags) {
		fFlags = flags;
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		fProjText = field(comp, "Project:"); //$NON-NLS-1$
		fProgText = field(comp, "C/C++ Application:"); //$NON-NLS-1$
		setControl(comp);
	}

	private Text field(Composite comp, String label) {
		new Label(comp, SWT.NONE).setText(label);
		Text text = new Text(comp, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	/**
	 * Empty in this stub, so no project or program name is set. CDT's Main tab fills them in from
	 * the selected C/C++ element.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// the project and program come from the selection or the user
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fProjText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			fProgText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, fProjText.getText().trim());
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, fProgText.getText().trim());
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		try {
			String name = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			IProject project = name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			if (project == null || !project.isOpen()) {
				setErrorMessage("Project does not exist or is closed"); //$NON-NLS-1$
				return false;
			}
			// This stub rejects only an empty program name. CDT's tab also rejects a program file
			// that does not exist.
			if ((fFlags & DONT_CHECK_PROGRAM) == 0
					&& config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "").isEmpty()) { //$NON-NLS-1$
				setErrorMessage("C/C++ Application not specified"); //$NON-NLS-1$
				return false;
			}
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public String getName() {
		return "Main"; //$NON-NLS-1$
	}
}
