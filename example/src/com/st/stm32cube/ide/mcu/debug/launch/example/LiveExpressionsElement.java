/*
 * Adds a live-expressions check box to the debugger tab as a configuration element and stores its
 * state in the live-expression attribute. The tab creates it through createControl, then calls
 * setVisible, initializeFrom, performApply and dispose on it. Each click is reported to the tab's
 * subPageChanged.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** The contributed configuration element of the debugger tab: live expressions on or off. */
public class LiveExpressionsElement implements IGenericDebugConfigElement {

	private Button fEnable;

	@Override
	public boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration) {
		// Every configuration is supported, so the tab always passes true to setVisible.
		return true;
	}

	@Override
	public Control createControl(Composite parent, IDebuggerTab tab) {
		fEnable = new Button(parent, SWT.CHECK);
		fEnable.setText("Enable live expressions"); //$NON-NLS-1$
		// The tab decides whether to refresh, so clicks that arrive while it initializes are
		// ignored.
		fEnable.addListener(SWT.Selection, e -> tab.subPageChanged());
		return fEnable;
	}

	@Override
	public void dispose() {
		fEnable.dispose();
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fEnable.setSelection(configuration.getAttribute(HardwareDebugConstants.ATTR_ENABLE_LIVE_EXPR, false));
		} catch (CoreException e) {
			// A read error unchecks the box, the same value that setDefaults writes.
			fEnable.setSelection(false);
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// No state of the check box is invalid, so getErrorMessage returns null.
		return true;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(HardwareDebugConstants.ATTR_ENABLE_LIVE_EXPR, fEnable.getSelection());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(HardwareDebugConstants.ATTR_ENABLE_LIVE_EXPR, false);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public String getWarningMessage() {
		return null;
	}

	@Override
	public void setVisible(boolean isVisible) {
		fEnable.setVisible(isVisible);
	}
}
