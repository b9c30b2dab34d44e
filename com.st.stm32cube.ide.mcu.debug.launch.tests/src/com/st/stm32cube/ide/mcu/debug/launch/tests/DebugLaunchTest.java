/*
 * Launches the sample configuration end to end, once in debug and once in run mode, and compares
 * the GDB commands the session sends, as recorded by Fixture, with fixed sequences. The debug case
 * also checks the launch and command-control classes, the single running GDB server process, the
 * absence of a live-data service and that the target ends suspended; the run case checks that the
 * session ends after resuming from the vector table.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_12;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

/** Job 1: a debug or run launch from DSFDelegate to the last step, on the stand-ins. */
public class DebugLaunchTest {

	@Test
	public void debugLaunchConnectsLoadsTheLoadListAndStopsAtMain() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfiguration config = fixture.config("job1").doSave();
			GdbLaunch launch = fixture.launch(config, ILaunchManager.DEBUG_MODE);
			// The project's Debug folder as an OS path, used to build the expected file arguments.
			String dir = fixture.project.getLocation().append("Debug").toOSString();

			assertTrue(launch instanceof MCUGdbLaunch);
			assertTrue(Fixture.service(launch, ICommandControlService.class) instanceof HardwareDebugGDBControl_7_12);
			assertEquals(1, launch.getProcesses().length);
			assertFalse(launch.getProcesses()[0].isTerminated(), "the GDB server runs");
			// Expected order: symbols of sample.elf, then extra.elf's at 0x08040000, connection on
			// port 61234, reset, extra.elf loaded before sample.elf, section check, the three
			// memory writes, then a temporary breakpoint at main and continue.
			List<String> expected = Arrays.asList("-gdb-set mi-async on", "-gdb-set non-stop off",
					"symbol-file " + dir + "/sample.elf", "add-symbol-file \"" + dir + "/extra.elf\" 0x08040000",
					"target remote localhost:61234", "monitor reset", "load " + dir + "/extra.elf 0x08040000",
					"load " + dir + "/sample.elf", "compare-sections", "set *(unsigned int*)0xE000EDFC |= 0x7f0",
					"set *(unsigned int*)0xE000ED14 |= 0x10", "set *(unsigned int*)0xE000ED14 &= ~0x8", "tbreak main", "continue");
			// Waits until at least as many commands have been sent, then compares the whole list,
			// so any extra, missing or reordered command fails.
			assertTrue(Fixture.waitFor(() -> fixture.commands.size() >= expected.size()));
			assertEquals(expected, fixture.commands);
			assertEquals(null, Fixture.service(launch, com.st.stm32cube.ide.mcu.debug.launch.livedata.IGDBLiveDataService.class), "no live expressions");
			IRunControl runControl = Fixture.service(launch, IRunControl.class);
			// Polled because the stop at main arrives after continue, on another thread.
			assertTrue(Fixture.waitFor(() -> runControl.isSuspended(null)), "stopped at main");
		}
	}

	@Test
	public void runLaunchStopsAfterTheImageSetsThePcAndRunsTheProgram() throws Exception {
		try (Fixture fixture = new Fixture()) {
			org.eclipse.debug.core.ILaunchConfigurationWorkingCopy copy = fixture.config("run");
			// Start-address override in vector_table mode at 0x08000000, which produces the stack
			// pointer and PC commands checked below.
			copy.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", "vector_table");
			copy.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.vector_table", "0x08000000");
			GdbLaunch launch = fixture.launch(copy.doSave(), ILaunchManager.RUN_MODE);

			// In run mode the session ends on its own; waitFor gives it up to 10 s.
			assertTrue(Fixture.waitFor(launch::isTerminated), "the session ends");
			List<String> commands = fixture.commands;
			// The stack pointer comes from the word at 0x08000000 and the PC from the next word at
			// +4, then execution resumes as the final command.
			assertEquals(Arrays.asList("compare-sections", "set $sp = *(unsigned int*)0x08000000",
					"set $pc = *(unsigned int*)(0x08000000 + 4)", "-exec-continue"), commands.subList(commands.size() - 4, commands.size()));
			assertFalse(commands.contains("tbreak main"));
		}
	}
}
