/*
 * Tests the restart command of a debug session and the restart configurations dialog, driving both
 * through the Debug view adapters and the dialog's own widgets. Each session test saves a
 * configuration through the shared Fixture, launches it and waits for the startup "continue". It
 * then restarts a selected element and compares the GDB commands logged after that point.
 * restartList builds the JSON restart list kept in a configuration attribute. restart first asks
 * the adapted handler whether it is enabled, then runs it on the UI thread. The dialog tests open
 * RestartConfigurationsDialog without blocking through inDialog, click its private widgets found
 * by Fixture.field, and read back what OK stored.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.GDBServerCommandGroup;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.example.ExampleGdbServer;
import com.st.stm32cube.ide.mcu.debug.launch.handler.IRestartConfigurationsHandler;
import com.st.stm32cube.ide.mcu.debug.launch.handler.IRestartHandler;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.ui.RestartConfigurationsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBProcesses;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: the restart command of a session and the restart configurations dialog. */
public class RestartTest {

	/**
	 * These three commands must follow the reset and the strategy's own commands and come before
	 * -exec-run, in this exact order. They are compared as plain strings, so any change in the
	 * emitted text fails the first test.
	 */
	private static final List<String> EXCEPTIONS = Arrays.asList("set *(unsigned int*)0xE000EDFC |= 0x7f0",
			"set *(unsigned int*)0xE000ED14 |= 0x10", "set *(unsigned int*)0xE000ED14 &= ~0x8");

	/**
	 * Builds a restart list of one strategy as JSON. The strategy uses the given name, passes
	 * false as its flag and picks reset from the example server's reset strategies. It runs the
	 * given commands, in order, as additional commands. With no commands the group stays empty.
	 */
	private static String restartList(String name, String reset, String... commands) {
		GDBServerCommandGroup group = new GDBServerCommandGroup("Additional commands");
		Arrays.stream(commands).forEach(group::addCommand);
		RestartStrategy strategy = new RestartStrategy(name, false, reset, new ExampleGdbServer().getResetStrategies(""), group);
		return new RestartListInfo(new ArrayList<>(Arrays.asList(strategy))).asJSON();
	}

	/** Restart of the element selected in the Debug view, through its IRestartHandler as the Restart command adapts it. */
	private static Fixture.Request restart(Object element) throws Exception {
		// An element that does not adapt to IRestartHandler leaves handler null, so the next line
		// fails the test with a NullPointerException.
		IRestartHandler handler = (IRestartHandler) DebugPlugin.getAdapter(element, IRestartHandler.class);
		Fixture.Request request = new Fixture.Request(element);
		handler.canExecute(request);
		// canExecute answers asynchronously, so done is polled before enabled is read. The
		// assertion fails both when the handler is disabled and when it never answers.
		assertTrue(Fixture.waitFor(() -> request.done) && request.enabled, "enabled on a suspended session");
		// A separate request is used for execute, so the enablement answer cannot be mistaken for
		// the restart's done or cancelled state.
		Fixture.Request restart = new Fixture.Request(element);
		// execute runs on the display thread because the handler can open the restart
		// configurations dialog. This method does not wait for done; each caller polls for it.
		Display.getDefault().syncExec(() -> handler.execute(restart));
		return restart;
	}

	@Test
	public void restartRunsTheFirstStrategyThroughTheSessionAdapter() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("restart");
			config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, restartList("Hard", "Hardware reset", "set var x = 1"));
			GdbLaunch launch = fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
			// The launch counts as started once "continue" is logged. mark then separates the
			// startup commands from the commands the restart sends.
			assertTrue(Fixture.waitFor(() -> fixture.commands.contains("continue")));
			int mark = fixture.commands.size();
			// The restart checked below goes through the processes service for GDB 7.12.
			assertTrue(Fixture.service(launch, IGDBProcesses.class) instanceof GDBExtendedProcesses_7_12);

			Fixture.Request request = restart(Fixture.selectedProcess(launch));
			assertTrue(Fixture.waitFor(() -> request.done));
			// Expected trace: "monitor reset hardware" for the "Hardware reset" type, then "set
			// var x = 1", then EXCEPTIONS, then -exec-run. Exact list equality means nothing else
			// may be sent after mark.
			List<String> expected = new ArrayList<>(Arrays.asList("monitor reset hardware", "set var x = 1"));
			expected.addAll(EXCEPTIONS);
			expected.add("-exec-run");
			assertEquals(expected, fixture.since(mark));
		}
	}

	@Test
	public void restartOfOneCoreRestartsTheProcessOfEachCore() throws Exception {
		try (Fixture fixture = new Fixture()) {
			List<GdbLaunch> cores = new ArrayList<>();
			for (String name : new String[] { "core1", "core2" }) {
				ILaunchConfigurationWorkingCopy config = fixture.config(name);
				config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, restartList("Soft", "Software system reset"));
				cores.add(fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE));
				// The lambda reads cores.size() on each poll, so the loop waits until every
				// launched core has logged its own "continue" before it launches the next one.
				assertTrue(Fixture.waitFor(() -> fixture.commands.stream().filter("continue"::equals).count() == cores.size()));
			}
			// Only the second core is restarted, yet the per-launch logs of both cores must end up
			// containing -exec-run.
			List<String> parent = Fixture.commandsOf(cores.get(0));
			List<String> child = Fixture.commandsOf(cores.get(1));
			Fixture.Request request = restart(Fixture.selectedProcess(cores.get(1)));
			assertTrue(Fixture.waitFor(() -> request.done && parent.contains("-exec-run") && child.contains("-exec-run")),
					"each core restarts in its own session: " + parent + " " + child);
		}
	}

	@Test
	public void restartOfAnOpenOcdSessionContinues() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("openocd");
			config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, restartList("Soft", "Software system reset"));
			// Setting this attribute switches the restart to end with -exec-continue instead of
			// -exec-run. Only the last logged command is checked.
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME", "openocd");
			GdbLaunch launch = fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
			assertTrue(Fixture.waitFor(() -> fixture.commands.contains("continue")));
			Fixture.Request request = restart(Fixture.selectedProcess(launch));
			assertTrue(Fixture.waitFor(() -> request.done));
			assertEquals("-exec-continue", fixture.commands.get(fixture.commands.size() - 1));
		}
	}

	@Test
	public void restartOfTheSelectedLaunchIsCancelledWithoutError() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("launchnode");
			config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, restartList("Soft", "Software system reset"));
			GdbLaunch launch = fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
			assertTrue(Fixture.waitFor(() -> fixture.commands.contains("continue")));
			List<IStatus> errors = new ArrayList<>();
			ILogListener listener = (status, plugin) -> errors.add(status);
			Platform.addLogListener(listener);
			try {
				// The launch node itself is restarted here, not its process, so the request must
				// come back cancelled rather than fail.
				Fixture.Request request = restart(launch);
				assertTrue(request.isCanceled(), "only a process restarts");
				IRestartConfigurationsHandler configurations = (IRestartConfigurationsHandler) DebugPlugin.getAdapter(launch,
						IRestartConfigurationsHandler.class);
				Fixture.Request viaDialog = new Fixture.Request(launch);
				// The answer is set before execute, so the dialog that opens is answered OK. The
				// request must still be cancelled.
				fixture.dialogAnswer = "OK";
				Display.getDefault().syncExec(() -> configurations.execute(viaDialog));
				assertTrue(viaDialog.isCanceled(), "OK in the restart configurations restarts, cancelled likewise");
				// Cancelling must not log anything; the listener is removed in finally so it
				// cannot leak into later tests.
				assertEquals(List.of(), errors);
			} finally {
				Platform.removeLogListener(listener);
			}
		}
	}

	@Test
	public void restartWithoutStrategyOpensTheRestartConfigurations() throws Exception {
		try (Fixture fixture = new Fixture()) {
			// The configuration has no restart list, so the restart opens the restart
			// configurations dialog. No answer is preset, so the dialog closes without OK.
			GdbLaunch launch = fixture.launch(fixture.config("none").doSave(), ILaunchManager.DEBUG_MODE);
			assertTrue(Fixture.waitFor(() -> fixture.commands.contains("continue")));
			Fixture.Request request = restart(Fixture.selectedProcess(launch));
			assertTrue(request.isCanceled(), "the dialog was closed without OK");
			assertTrue(fixture.dialogs.stream().anyMatch(d -> d.startsWith("Restart configurations")), fixture.dialogs.toString());
		}
	}


	/**
	 * Simulates a click by sending an empty Selection event straight to the button's listeners.
	 * The Object parameter takes Fixture.field results directly; anything that is not a Button
	 * throws ClassCastException.
	 */
	private static void press(Object button) {
		((Button) button).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Works like a Runnable that receives the open dialog and may throw checked exceptions, which
	 * pass out through inDialog.
	 */
	private interface DialogTest {
		void run(RestartConfigurationsDialog dialog) throws Exception;
	}

	/** Opens the restart configurations dialog of a launch of the configuration, as the restart does, for the test. */
	private static void inDialog(Fixture fixture, ILaunchConfiguration config, DialogTest test) throws Exception {
		// The launch is only constructed, never started; it just gives the dialog a launch to read
		// the configuration from.
		MCUGdbLaunch launch = new MCUGdbLaunch(config, ILaunchManager.DEBUG_MODE, null);
		fixture.keepOpen = "Restart configurations";
		Fixture.inUiThread(() -> {
			RestartConfigurationsDialog dialog = new RestartConfigurationsDialog(Display.getDefault().getActiveShell(), launch);
			try {
				// Without blocking, open() returns at once, so test.run can drive the widgets. The
				// finally block closes the dialog even when an assertion fails.
				dialog.setBlockOnOpen(false);
				dialog.open();
				test.run(dialog);
			} finally {
				dialog.close();
			}
		});
	}

	@Test
	public void dialogEditsTheRestartListAndOkStoresItInTheConfiguration() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("dialog");
			config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, restartList("Default", "Software system reset"));
			ILaunchConfiguration saved = config.doSave();
			inDialog(fixture, saved, dialog -> {
				// The list starts as [Default]. Add inserts "New" at the top, Dup inserts
				// "New_copy" at index 0, and Del removes it again.
				org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) Fixture.field(dialog, "fListConf");
				press(Fixture.field(dialog, "fAddButton"));
				assertEquals(Arrays.asList("New", "Default"), Arrays.asList(list.getItems()));
				press(Fixture.field(dialog, "fDupButton"));
				assertEquals("New_copy", list.getItem(0));
				press(Fixture.field(dialog, "fDelButton"));
				assertEquals(Arrays.asList("New", "Default"), Arrays.asList(list.getItems()));
				// Selecting the default entry must disable Delete; the selection event is sent by
				// hand because setSelection fires no listeners.
				list.setSelection(1);
				list.notifyListeners(SWT.Selection, new Event());
				assertFalse(((Button) Fixture.field(dialog, "fDelButton")).getEnabled(), "the default one is not suppressible");
				((Text) Fixture.field(dialog, "fConfNameText")).setText("Mine");
				((Text) Fixture.field(dialog, "fAdditionalCmdText")).setText("set var y = 2");
				// Apply stores the new name and command into entry 1, giving [New, Mine].
				press(Fixture.field(dialog, "fApplyButton"));
				assertEquals("Mine", list.getItem(1));
				((Text) Fixture.field(dialog, "fAdditionalCmdText")).setText("set var y = 3");
				// The command edit to y = 3 is left unsaved. Moving the selection raises the Save
				// Changes prompt, and "Don't save" discards the edit, so Mine keeps y = 2.
				fixture.dialogAnswer = "Don't save";
				list.setSelection(0);
				list.notifyListeners(SWT.Selection, new Event());
				assertTrue(Fixture.waitFor(() -> fixture.dialogs.stream().anyMatch(d -> d.startsWith("Save Changes"))));
				((Text) Fixture.field(dialog, "fConfNameText")).setText("Renamed");
				// This time the rename of entry 0 is saved on leaving it, giving [Renamed, Mine].
				fixture.dialogAnswer = "Save";
				list.setSelection(1);
				list.notifyListeners(SWT.Selection, new Event());
				assertEquals(Arrays.asList("Renamed", "Mine"), Arrays.asList(list.getItems()), "renamed when saved on leaving it");
				// buttonPressed is protected in Dialog, so reflection presses OK. Mine is still
				// selected, so OK moves it to the top before storing.
				java.lang.reflect.Method ok = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("buttonPressed", int.class);
				ok.setAccessible(true);
				ok.invoke(dialog, Window.OK);
			});
			RestartListInfo stored = RestartListInfo.parseRestartListInfo(saved).get();
			assertEquals(Arrays.asList("Mine", "Renamed"), stored.getInternalItems().stream().map(RestartStrategy::getDisplayName).toList(),
					"OK moves the selected one to the top");
			// The commands are joined with no separator and trimmed, so this holds only if Mine's
			// group is exactly "set var y = 2".
			assertEquals("set var y = 2", String.join("", stored.getInternalItems().get(0).getGdbCommandGroup().getCommands()).trim());
		}
	}

	@Test
	public void dialogWithoutRestartListHasNothingToCopyAndTakesTyping() throws Exception {
		// The listener is added before the Fixture is created and checked after it closes, so
		// errors from setup, typing and closing all count.
		List<IStatus> errors = new ArrayList<>();
		ILogListener listener = (status, plugin) -> errors.add(status);
		Platform.addLogListener(listener);
		try (Fixture fixture = new Fixture()) {
			inDialog(fixture, fixture.config("empty").doSave(), dialog -> {
				// With no restart list there are no reset types to copy, so Add is disabled.
				// Typing into the empty fields must still log no error.
				assertFalse(((Button) Fixture.field(dialog, "fAddButton")).getEnabled(), "no reset types to take");
				((Text) Fixture.field(dialog, "fConfNameText")).setText("Mine");
				((Text) Fixture.field(dialog, "fAdditionalCmdText")).setText("set var y = 2");
			});
		} finally {
			Platform.removeLogListener(listener);
		}
		assertEquals(List.of(), errors);
	}
}
