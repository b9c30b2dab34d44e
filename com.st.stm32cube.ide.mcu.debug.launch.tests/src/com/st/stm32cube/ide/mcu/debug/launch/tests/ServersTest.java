/*
 * Checks GDB server lookup, the shared server base class and the extension point registry against
 * the example server bundle. Servers are looked up by contribution list, by name and by launch
 * configuration, and a GDBServerContribution is loaded from a bundle and class name.
 * ExampleGdbServer, used through AbstractDebugHardware, builds the remote command, reads bundle
 * options and scripts, and assembles start arguments from configuration attributes.
 * DebugLaunchRegistry is read by level and pre-launch order.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.launch.DebugLaunchRegistry;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContribution;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;
import com.st.stm32cube.ide.mcu.debug.launch.example.ExampleGdbServer;
import com.st.stm32cube.ide.mcu.debug.launch.example.LiveExpressionsElement;
import com.st.stm32cube.ide.mcu.debug.launch.example.ProgramCheckPreLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

/** Jobs 7, 8 and 13: the GDB server lookup, the server base class and the extension points. */
public class ServersTest {

	@Test
	public void serversAreListedStLinkFirstThenByNameAndFoundByName() throws Exception {
		List<String> names = new ArrayList<>();
		// The expected list has exactly four entries, so any added contribution changes it. The
		// ST-LINK GDB server comes first and the rest are ordered by name.
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			names.add(contribution.getDeviceName());
		}
		assertEquals(Arrays.asList("ST-LINK (ST-LINK GDB server)", "Example GDB server", "SEGGER J-LINK", "ST-LINK (OpenOCD)"), names);
		assertTrue(HardwareDebugUtil.getServer(ExampleGdbServer.NAME).get() instanceof ExampleGdbServer);
		// An unknown name gives an empty Optional, not an exception.
		assertFalse(HardwareDebugUtil.getServer("No such server").isPresent());
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("lookup");
			// A Fixture configuration names the example server by default; the jtagDevice
			// attribute is where the name is read from.
			assertEquals(ExampleGdbServer.NAME, HardwareDebugUtil.getServerName(config).get());
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "No such server");
			assertFalse(HardwareDebugUtil.getServer(config).isPresent());
		}
		GDBServerContribution contribution = new GDBServerContribution();
		contribution.setServerClassBundleName("com.st.stm32cube.ide.mcu.debug.launch.example");
		contribution.setServerClassName(ExampleGdbServer.class.getName());
		assertTrue(contribution.getServer() instanceof ExampleGdbServer);
		GDBServerContribution missing = new GDBServerContribution();
		missing.setServerClassBundleName("com.st.stm32cube.ide.mcu.debug.launch.example");
		missing.setServerClassName("no.such.Server");
		// An unknown class name in a known bundle surfaces as a NullPointerException from
		// getServer.
		assertThrows(NullPointerException.class, missing::getServer);
	}

	@Test
	public void serverBaseWritesTheRemoteCommandDeviceOptionsAndArguments() throws Exception {
		AbstractDebugHardware server = new ExampleGdbServer();
		List<String> commands = new ArrayList<>();
		server.doRemote("localhost", 3333, commands);
		// The appended command is trimmed before comparing, so surrounding whitespace is
		// tolerated.
		assertEquals("target remote localhost:3333", commands.get(0).trim());
		Map<String, String> options = new HashMap<>();
		options.put("frequency", "1800");
		options.put("mode", "UR");
		// The options and the GDB script both come from the "sample" entry of the example bundle.
		assertEquals(options, server.getDeviceOptions(Platform.getBundle("com.st.stm32cube.ide.mcu.debug.launch.example"), "sample"));
		assertEquals("monitor reset\nload\ntbreak main\ncontinue",
				server.getDeviceGDBScript(Platform.getBundle("com.st.stm32cube.ide.mcu.debug.launch.example"), "sample"));
		// Sections are split on the #sec_...# markers, and index 0 is the text before the first
		// marker. Index 1 is therefore "b", and an index past the last section gives "".
		assertEquals("b", AbstractDebugHardware.getScriptSection("a\n#sec_init#\nb\n#sec_run#\nc", 1));
		assertEquals("", AbstractDebugHardware.getScriptSection("a", 3));
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("args");
			config.setAttribute(ExampleGdbServer.ATTR_ARGS, "-v");
			config.setAttribute(ExampleGdbServer.ATTR_RESET, "hardware_reset");
			List<String> args = ((IMxUGDBServer) server).getServerStartArguments(config, "debug");
			// The port and device come first. The reset type "hardware_reset" becomes
			// "--hardware-reset", and the user arguments "-v" come last.
			assertEquals(Arrays.asList("--port", "61234", "--device=STM32F4DISCOVERY"), args.subList(0, 3));
			assertEquals(Arrays.asList("--hardware-reset", "-v"), args.subList(args.size() - 2, args.size()));
			// Renaming the board in .cproject to "genericBoard" makes --device take the MCU name
			// instead. setContents forces the write and keeps no history.
			org.eclipse.core.resources.IFile cproject = Fixture.project("generic", "com.st.stm32cube.ide.mcu.MCUProjectNature").getFile(".cproject");
			String settings = new String(cproject.getContents().readAllBytes()).replace("STM32F4DISCOVERY", "genericBoard");
			cproject.setContents(new java.io.ByteArrayInputStream(settings.getBytes()), true, false, null);
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "generic");
			assertEquals("--device=STM32F407VGTx", server.getServerStartArguments(config, "debug").get(2), "the MCU of a generic board");
			// A trace divider of "0" selects Auto, which the example server rejects with this
			// CoreException message.
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_div", "0");
			CoreException auto = assertThrows(CoreException.class, () -> server.createSWVsession(config, null, null, null));
			assertEquals("Auto is not supported by this probe", auto.getMessage());
		}
	}

	@Test
	public void extensionPointsAreReadByLevelAndOrder() {
		DebugLaunchRegistry registry = DebugLaunchRegistry.getInstance();
		// Level 0 holds the one custom element, level 1 holds none, and the call without a level
		// returns all of them.
		assertEquals(1, registry.getCustomDebugConfigElements(0).length);
		assertTrue(registry.getCustomDebugConfigElements(0)[0] instanceof LiveExpressionsElement);
		assertEquals(0, registry.getCustomDebugConfigElements(1).length);
		assertEquals(1, registry.getCustomDebugConfigElements().length);
		assertEquals(1, registry.getOrderedPreLaunches().length);
		assertTrue(registry.getOrderedPreLaunches()[0] instanceof ProgramCheckPreLaunch);
	}
}
