/*
 * Launches sessions against Target, whose memory and expression values each test sets up before
 * launching. It checks the in-session services: the secure state shown by SecureSourceProvider,
 * live expressions on the primary or a secondary GDB, the SWV trace socket, and the hardware
 * breakpoint warning. send queues a CLI command on the session executor without waiting.
 * secureState reads the provider's state on the UI thread. Results are awaited by polling the
 * command log and the dialog titles.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.launch.livedata.IGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryCommandControl;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.PrimaryGDBLiveDataService;
import com.st.stm32cube.ide.mcu.debug.launch.ui.status.SecureSourceProvider;

import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import cdt.standin.Target;

/** Jobs 5, 6, 9 and 10: the services and listeners that run inside a debug session. */
public class SessionServicesTest {

	/**
	 * queueCommand must run on the session's DSF executor. The request monitor has no parent and
	 * ignores the result, so callers must poll for effects.
	 */
	private static void send(GdbLaunch launch, String command) {
		ICommandControlService control = Fixture.service(launch, ICommandControlService.class);
		launch.getSession().getExecutor().execute(() -> control.queueCommand(new CLICommand<MIInfo>(control.getContext(), command),
				new DataRequestMonitor<MIInfo>(ImmediateExecutor.getInstance(), null)));
	}

	private static String secureState(String variable) {
		// The one-element array carries the value out of the syncExec lambda; the result is null
		// if the state map lacks the variable.
		String[] value = new String[1];
		Display.getDefault().syncExec(() -> value[0] = (String) SecureSourceProvider.getInstance().getCurrentState().get(variable));
		return value[0];
	}

	@Test
	public void suspendInATrustZoneProjectShowsTheSecureState() throws Exception {
		try (Fixture fixture = new Fixture()) {
			// The secure project nature is what makes the service read memory when the target
			// suspends.
			Fixture.project("secure", "com.st.stm32cube.ide.mcu.MCUProjectNature", "com.st.stm32cube.ide.mcu.MCUSecureProjectNature");
			// The four bytes are set before launch because the read happens at the first suspend.
			Target.setMemory(0xe000ee08L, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
			ILaunchConfigurationWorkingCopy config = fixture.config("secure");
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "secure");
			GdbLaunch launch = fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);

			assertTrue(Fixture.waitFor(() -> SecureSourceProvider.SECURE.equals(secureState(SecureSourceProvider.SECURE_STATE))));
			assertEquals(SecureSourceProvider.ENABLED, secureState(SecureSourceProvider.SECURE_ENABLED));
			// The exact MI command reads one unit of four bytes at that address.
			assertTrue(fixture.commands.contains("-data-read-memory -o 0 0xe000ee08 x 1 1 4"));
			// Resuming must turn the secure state display off again.
			send(launch, "continue");
			assertTrue(Fixture.waitFor(() -> SecureSourceProvider.DISABLED.equals(secureState(SecureSourceProvider.SECURE_ENABLED))), "hidden when resumed");
		}
	}

	@Test
	public void suspendWithoutTrustZoneHidesTheSecureState() throws Exception {
		try (Fixture fixture = new Fixture()) {
			fixture.launch(fixture.config("plain").doSave(), ILaunchManager.DEBUG_MODE);
			assertTrue(Fixture.waitFor(() -> fixture.commands.contains("continue")));
			assertEquals(SecureSourceProvider.DISABLED, secureState(SecureSourceProvider.SECURE_ENABLED));
			// Without the secure nature, no memory read is sent at all.
			assertTrue(fixture.commands.stream().noneMatch(c -> c.startsWith("-data-read-memory")));
		}
	}

	private static GdbLaunch liveLaunch(Fixture fixture, String server) throws Exception {
		// The configuration name is the server name without non-word characters, for example
		// "ST-LINK (ST-LINK GDB server)" becomes "STLINKSTLINKGDBserver".
		ILaunchConfigurationWorkingCopy config = fixture.config(server.replaceAll("\\W", ""));
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", server);
		config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr", true);
		return fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
	}

	@Test
	public void liveExpressionsOnThePrimaryGdb() throws Exception {
		try (Fixture fixture = new Fixture()) {
			Target.setValue("counter", "42");
			Target.setValue("state", "1");
			Target.setValue("state.mode", "3");
			IGDBLiveDataService live = Fixture.service(liveLaunch(fixture, "ST-LINK (ST-LINK GDB server)"), IGDBLiveDataService.class);
			assertTrue(live instanceof PrimaryGDBLiveDataService);

			// The variable objects are numbered in creation order: counter becomes var1 and state
			// becomes var2. var1 is assigned 7, which the hexadecimal format then shows as "0x7".
			// var2's one child comes from the preset "state.mode".
			assertEquals("42", live.createVar("counter").getValue());
			assertEquals("42", live.evaluateExpression("counter"));
			assertEquals("editable", live.showVarAttributes("var1").getAttributes());
			assertEquals("7", live.assignVar("var1", "7").getValue());
			assertEquals("0x7", live.setFormatVar("var1", "hexadecimal").getValue());
			assertEquals(1, live.updateVar("var1").getChangeList().length);
			assertEquals("7", live.evaluateVarExpression("var1"));
			live.createVar("state");
			assertEquals(1, live.listVarChildren("var2", 0, 10).getChildren().length);
			assertEquals("1", live.deleteVar("var1").getNumberDeleted());
			// evaluateExpression returns null on a GDB error instead of throwing.
			assertNull(live.evaluateExpression("nothing"), "null on error");
		}
	}

	@Test
	public void liveExpressionsOnASecondaryGdbForJLinkAndOpenOcd() throws Exception {
		try (Fixture fixture = new Fixture()) {
			Target.setValue("counter", "5");
			GdbLaunch launch = liveLaunch(fixture, "SEGGER J-LINK");
			IGDBLiveDataService live = Fixture.service(launch, IGDBLiveDataService.class);
			assertTrue(live instanceof ISecondaryGDBLiveDataService);
			assertNotNull(Fixture.service(launch, ISecondaryCommandControl.class));
			assertEquals("5", live.evaluateExpression("counter"));
			String dir = fixture.project.getLocation().append("Debug").toOSString();
			// Both GDB instances connect to the same port and load the same symbol file, so each
			// command appears exactly twice.
			assertEquals(2, fixture.commands.stream().filter("target remote localhost:61234"::equals).count(), "both GDB connect");
			assertEquals(2, fixture.commands.stream().filter(("symbol-file " + dir + "/sample.elf")::equals).count());
		}
	}

	@Test
	public void swvSessionIsOpenedOnTheSwoPort() throws Exception {
		// ServerSocket(0) picks a free port. The 10 second timeouts make a missing connection or a
		// missing close fail the test instead of hanging.
		try (Fixture fixture = new Fixture(); ServerSocket swo = new ServerSocket(0)) {
			ILaunchConfigurationWorkingCopy config = fixture.config("swv");
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", true);
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", Integer.toString(swo.getLocalPort()));
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk", "16000000");
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_div", "8");
			swo.setSoTimeout(10000);
			GdbLaunch launch = fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
			try (Socket trace = swo.accept()) {
				// Opening the trace session must not raise any dialog.
				assertTrue(fixture.dialogs.isEmpty(), fixture.dialogs.toString());
				launch.terminate();
				trace.setSoTimeout(10000);
				// read returns -1 at end of stream, showing the trace connection closed when the
				// launch terminated.
				assertEquals(-1, trace.getInputStream().read(), "the trace session ends with the debug session");
			}
		}
	}

	@Test
	public void swvSessionFailureIsAWarning() throws Exception {
		try (Fixture fixture = new Fixture()) {
			int port;
			// The port is taken from a socket that is closed at once, so nothing listens on it and
			// the SWV connection fails.
			try (ServerSocket unused = new ServerSocket(0)) {
				port = unused.getLocalPort();
			}
			ILaunchConfigurationWorkingCopy config = fixture.config("noswv");
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", true);
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", Integer.toString(port));
			GdbLaunch launch = fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
			// The SWV failure must not stop the launch; it only shows a dialog whose title starts
			// with "SWV".
			assertNotNull(launch.getServiceFactory(), "the launch goes on");
			assertTrue(Fixture.waitFor(() -> fixture.dialogs.stream().anyMatch(d -> d.startsWith("SWV"))), fixture.dialogs.toString());
		}
	}

	@Test
	public void failedHardwareBreakpointsAreCountedInAWarning() throws Exception {
		try (Fixture fixture = new Fixture()) {
			GdbLaunch launch = fixture.launch(fixture.config("hwbreak").doSave(), ILaunchManager.DEBUG_MODE);
			// The failure text uses literal backslash-n escapes. Its two "Cannot insert hardware
			// breakpoint" lines must produce one warning that counts 2.
			Target.setFailure("-exec-continue", "Warning:\\nCannot insert hardware breakpoint 1.\\nCannot insert hardware breakpoint 2.\\n");
			send(launch, "-exec-continue");
			assertTrue(Fixture.waitFor(() -> fixture.dialogs.stream().anyMatch(d -> d.contains("Failed to insert 2 hardware breakpoints"))),
					fixture.dialogs.toString());
		}
	}
}
