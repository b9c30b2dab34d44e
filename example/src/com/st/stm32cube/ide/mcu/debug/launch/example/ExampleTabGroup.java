/*
 * Supplies the launch dialog with four tabs, in this display order: a main tab created with
 * DONT_CHECK_PROGRAM, the example debugger tab, the startup tab and the common tab.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.ide.mcu.debug.launch.ui.MCUMainTab;

import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/** The tabs of the STM32 launch configuration type: main, debugger, startup and common. */
public class ExampleTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The empty braces create an anonymous subclass of MCUMainTab rather than a direct
		// instance.
		setTabs(new ILaunchConfigurationTab[] { new MCUMainTab(CMainTab.DONT_CHECK_PROGRAM) {
		}, new ExampleDebuggerTab(), new ExampleStartupTab(), new CommonTab() });
	}
}
