/*
 * Exercises the launch UI controls in real SWT shells and checks what they read from and write to
 * launch configurations, together with the plain helpers behind them. Each UI case runs through
 * inShell, which builds a fresh Shell on the UI thread and disposes it afterwards, and
 * checkButtons walks a widget tree to collect the check boxes a control built. Cases that need a
 * workspace project or configuration open a Fixture in try-with-resources, so its launches and
 * local configurations are removed at the end. The prescaler, SWV support and TabHelper checks
 * call their methods directly, off the UI thread.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.ClockSettingsWidget;
import com.st.stm32cube.ide.mcu.debug.launch.example.ExampleGdbServer;
import com.st.stm32cube.ide.mcu.debug.launch.example.ExampleTabGroup;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.ui.BreakCrossTriggeringMatrix;
import com.st.stm32cube.ide.mcu.debug.launch.ui.HexTextVerifyListener;
import com.st.stm32cube.ide.mcu.debug.launch.ui.MCUMainTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.TabHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Core;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Job 12: the controls the example's tabs use, and their input rules. */
public class ControlsTest {

	/**
	 * Body of a UI case; unlike Runnable it may throw checked exceptions, which reach the caller
	 * through Fixture.inUiThread.
	 */
	private interface UiTest {
		void run(Shell shell) throws Exception;
	}

	private static void inShell(UiTest test) throws Exception {
		Fixture.inUiThread(() -> {
			// A new top-level shell per case, so widgets from one case never share a parent with
			// another.
			Shell shell = new Shell(Display.getDefault());
			try {
				test.run(shell);
			} finally {
				// Disposed in finally, so a failed assertion still frees the shell and all the
				// controls created under it.
				shell.dispose();
			}
		});
	}

	/**
	 * Depth-first search in getChildren order; only buttons with the SWT.CHECK style bit are kept,
	 * so push and radio buttons are skipped, and the passed list is returned so callers can hand
	 * in a new one inline.
	 */
	private static List<Button> checkButtons(Composite composite, List<Button> found) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) {
				found.add((Button) child);
			} else if (child instanceof Composite) {
				checkButtons((Composite) child, found);
			}
		}
		return found;
	}

	@Test
	public void exampleTabsInitializeAndApplyTheConfiguration() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("tabs");
			// Set before the tabs are initialized so initializeFrom reads it, and the check after
			// performApply shows it is written back unchanged.
			config.setAttribute(ExampleGdbServer.ATTR_CROSS_TRIGGER, Arrays.asList("1>0"));
			inShell(shell -> {
				ExampleTabGroup group = new ExampleTabGroup();
				group.createTabs(null, "debug");
				for (ILaunchConfigurationTab tab : group.getTabs()) {
					// createControl must run before initializeFrom, which fills the widgets it
					// created.
					tab.createControl(shell);
					tab.initializeFrom(config);
				}
				assertTrue(group.getTabs()[0] instanceof MCUMainTab);
				assertTrue(group.getTabs()[0].isValid(config), "an STM32 project");
				assertNotNull(group.getTabs()[1].getImage());
				// The restart list is removed from the copy, so the restart assertion below proves
				// that applying the tabs writes a default list back.
				ILaunchConfigurationWorkingCopy applied = config.copy("applied");
				applied.removeAttribute(ExampleGdbServer.ATTR_RESTART_LIST);
				for (ILaunchConfigurationTab tab : group.getTabs()) {
					tab.performApply(applied);
				}
				assertEquals(2, LoadListInfo.parseLoadListInfo(applied.getAttributes()).get().getInternalItems().size());
				assertEquals("Default restart", RestartListInfo.parseRestartListInfo(applied).get().getInternalItems().get(0).getDisplayName());
				assertEquals(Arrays.asList("1>0"), applied.getAttribute(ExampleGdbServer.ATTR_CROSS_TRIGGER, new ArrayList<String>()));
				assertEquals(61234, applied.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0));

				ILaunchConfigurationTab debugger = group.getTabs()[1];
				// The control of the example server shown for this configuration; it must be live
				// now and disposed once another probe is chosen.
				Composite shown = HardwareDebugUtil.getServer(ExampleGdbServer.NAME).get().getControl();
				assertTrue(shown != null && !shown.isDisposed(), "the configuration's probe");
				List<String> updates = new ArrayList<>();
				// Every call on this dialog is recorded by method name and answered with null, so
				// the test can see that the tab asked the dialog to refresh.
				debugger.setLaunchConfigurationDialog((ILaunchConfigurationDialog) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { ILaunchConfigurationDialog.class }, (proxy, method, args) -> {
							updates.add(method.getName());
							return null;
						}));
				Combo probes = (Combo) Fixture.field(debugger, "fServerCombo");
				probes.select(probes.indexOf("ST-LINK (ST-LINK GDB server)"));
				// Combo.select sends no selection event, so the listeners are notified by hand to
				// act like a user choice.
				probes.notifyListeners(SWT.Selection, new Event());
				assertTrue(shown.isDisposed(), "the selected probe replaces it");
				assertTrue(updates.contains("updateButtons"), "the page changed");
				((Text) Fixture.field(debugger, "fPort")).setText("");
				debugger.performApply(applied);
				assertEquals(61234, applied.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0), "no port to apply");
				group.dispose();
			});
			// The project is created with no natures, and the configuration is pointed at it, so
			// the main tab must reject it.
			Fixture.project("other");
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "other");
			inShell(shell -> {
				MCUMainTab tab = new MCUMainTab(0) {
				};
				tab.createControl(shell);
				assertFalse(tab.isValid(config), "not an STM32 project");
			});
		}
	}

	@Test
	public void clockSettingsKeepOnlyReachableSwoClocks() throws Exception {
		inShell(shell -> {
			// The widget is built with two strings and a tolerance of 0.03; the checks below only
			// touch the core clock and the prescaler.
			ClockSettingsWidget clocks = new ClockSettingsWidget(shell, SWT.NONE, false, new String[] { "2000", "1900" }, 0.03, null);
			clocks.setCoreClock("72000000");
			assertEquals("72000000", clocks.getCoreClock());
			clocks.setClockPrescaler("36");
			assertEquals("36", clocks.getClockPrescaler());
			// A non-numeric core clock empties both fields, including the prescaler set just
			// before.
			clocks.setCoreClock("abc");
			assertEquals("", clocks.getCoreClock());
			assertEquals("", clocks.getClockPrescaler());
		});
		// 72,000,000 / 2,000,000 = 36 exactly, well inside 3%.
		assertEquals(36, HardwareDebugUtil.getSwvPreScalerWithinTolerance(72_000_000, 2_000_000, 0.03));
		// No whole divisor of 8 MHz lands within 3% of 3 MHz: 2 gives 4 MHz and 3 gives about 2.67
		// MHz, so -1 is expected.
		assertEquals(-1, HardwareDebugUtil.getSwvPreScalerWithinTolerance(8_000_000, 3_000_000, 0.03), "out of tolerance");
		// Reaching 1 Hz from 72 MHz needs a divisor of 72,000,000, far above the 65,535 that 16
		// bits hold.
		assertEquals(-1, HardwareDebugUtil.getSwvPreScalerWithinTolerance(72_000_000, 1, 0.03), "more than 16 bits");
		// A zero core clock also yields -1.
		assertEquals(-1, HardwareDebugUtil.getSwvPreScalerWithinTolerance(0, 2_000_000, 0.03));
		assertTrue(HardwareDebugUtil.isSwvSupported(new Core(CpuCoreEnum.Cortex_M33)));
		assertFalse(HardwareDebugUtil.isSwvSupported(new Core(CpuCoreEnum.Cortex_M0_PLUS)));
		// A null core counts as not supporting SWV instead of failing.
		assertFalse(HardwareDebugUtil.isSwvSupported(null));
	}

	/**
	 * Builds an insertion of one character at the given position (start equals end, so nothing is
	 * replaced) and runs a new HexTextVerifyListener on it directly; the widget is set so the
	 * listener can see the current text, which is why the same input passes after "0" and fails
	 * after "1".
	 */
	private static boolean accepts(Text text, char character, int position) {
		Event event = new Event();
		event.widget = text;
		event.character = character;
		event.start = position;
		event.end = position;
		org.eclipse.swt.events.VerifyEvent verify = new org.eclipse.swt.events.VerifyEvent(event);
		new HexTextVerifyListener().verifyText(verify);
		return verify.doit;
	}

	@Test
	public void hexTextAcceptsHexDigitsAndAnXRightAfterALeadingZero() throws Exception {
		inShell(shell -> {
			Text text = new Text(shell, SWT.BORDER);
			text.setText("0");
			// With text "0", an x right after it (position 1) is allowed, but not before it
			// (position 0).
			assertTrue(accepts(text, 'x', 1));
			assertFalse(accepts(text, 'x', 0));
			assertTrue(accepts(text, 'F', 1));
			// Backspace passes as well, so deleting is never blocked.
			assertTrue(accepts(text, '\b', 1));
			assertFalse(accepts(text, 'g', 1));
			text.setText("1");
			assertFalse(accepts(text, 'x', 1), "x only after 0");
		});
	}

	@Test
	public void crossTriggeringIsSimpleForTwoCoresAndAMatrixAbove() throws Exception {
		inShell(shell -> {
			// Two named cores give the simple form: one check box per direction, labelled with the
			// core names.
			BreakCrossTriggeringMatrix simple = new BreakCrossTriggeringMatrix(shell, 2, new String[] { "A", "B" });
			List<Button> buttons = checkButtons(simple, new ArrayList<>());
			assertEquals(2, buttons.size());
			assertEquals("core A breaks core B", buttons.get(0).getText());
			int[] changes = new int[1];
			// Counts only the events whose changed cell is set in the configuration handed to the
			// listener, so one selection event gives 1.
			simple.addBctmListener((src, dst, stop, conf) -> changes[0] += conf.breakMatrix[src][dst] ? 1 : 0);
			buttons.get(0).setSelection(true);
			// setSelection sends no event, so Selection is fired by hand to reach the listener.
			buttons.get(0).notifyListeners(SWT.Selection, new Event());
			assertTrue(simple.getConfiguration().breakMatrix[0][1]);
			assertEquals(1, changes[0]);
			BreakCrossTriggeringMatrix matrix = new BreakCrossTriggeringMatrix(shell, 3);
			List<Button> cells = checkButtons(matrix, new ArrayList<>());
			// Three cores give 3 × 2 = 6 ordered pairs of different cores; the diagonal gets no
			// cell.
			assertEquals(6, cells.size(), "one per pair of different cores");
			assertEquals("", cells.get(0).getText(), "matrix cells have no text");
		});
		TabHelper helper = new TabHelper();
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("cpus");
			// Writes the program name for CPU index 1; index 0 keeps the sample's
			// Debug/sample.elf.
			helper.setAttribute(config, "org.eclipse.cdt.launch.PROGRAM_NAME", 1, "Debug/cm4.elf");
			assertEquals(Arrays.asList("Debug/sample.elf", "Debug/cm4.elf"), helper.getBinariesFromConfig(config));
			assertEquals("Debug/cm4.elf", helper.getAttribute(config, "org.eclipse.cdt.launch.PROGRAM_NAME", 1, ""));
			// The test expects 1 CPU from the configuration even though two binaries are listed.
			assertEquals(1, helper.getNbCpusFromConfig(config));
		}
	}
}
