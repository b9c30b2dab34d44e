/*
 * Builds a startup tab that maps a load-list widget and a verify check box to the load-list and
 * verify attributes of the launch configuration. initializeFrom hands the widget the
 * configuration's binary and project name. performApply writes the widget's items back as JSON.
 * Both widgets refresh the dialog through updateLaunchConfigurationDialog when edited.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.ui.GDBJtagImages;
import com.st.stm32cube.ide.mcu.debug.launch.ui.LoadListWidget;
import com.st.stm32cube.ide.mcu.debug.launch.ui.TabHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** The startup tab: the load list (images and symbols to load) and the download verification. */
public class ExampleStartupTab extends AbstractLaunchConfigurationTab {

	private final TabHelper fHelper = new TabHelper();
	private LoadListWidget fLoadList;
	private Button fVerify;

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		// The callback lets the widget refresh the dialog after each list edit.
		fLoadList = new LoadListWidget(comp, false, this::updateLaunchConfigurationDialog);
		fVerify = createCheckButton(comp, "Verify flash download"); //$NON-NLS-1$
		fVerify.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
		setControl(comp);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Only the verify flag gets a default; the load list is left unset.
		configuration.setAttribute(HardwareDebugConstants.ATTR_VERIFY_FLASH_DOWNLOAD, HardwareDebugConstants.DEFAULT_VERIFY_DOWNLOAD);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			IProject project = fHelper.getProject(configuration);
			// A configuration without a project passes an empty project name rather than null.
			fLoadList.initializeFrom(configuration, fHelper.getBinaryFromConfig(configuration), project == null ? "" : project.getName()); //$NON-NLS-1$
			fVerify.setSelection(configuration.getAttribute(HardwareDebugConstants.ATTR_VERIFY_FLASH_DOWNLOAD,
					HardwareDebugConstants.DEFAULT_VERIFY_DOWNLOAD));
		} catch (CoreException e) {
			// A read error leaves the widgets as they were and shows the exception's message.
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// A new LoadListInfo holds exactly the widget's current items, so entries removed in the
		// widget are not carried over from the stored list.
		LoadListInfo info = new LoadListInfo();
		info.getInternalItems().addAll(fLoadList.getInternalLoadListItems());
		configuration.setAttribute(HardwareDebugConstants.ATTR_LOAD_LIST, info.asJSON());
		configuration.setAttribute(HardwareDebugConstants.ATTR_VERIFY_FLASH_DOWNLOAD, fVerify.getSelection());
	}

	@Override
	public String getName() {
		return "Startup"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getStartupTabImage();
	}
}
