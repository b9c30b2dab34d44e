/*
 * Checks the launch sequence rules without a running debugger. DumpReflectionSequenceStepsApp
 * writes the step order of each sequence and mode to text files, and steps reads them back for
 * order assertions. LaunchSequenceStepList is then exercised directly. Finally
 * HardwareDebugServiceFactory is checked to pick the command control and processes classes that
 * match each GDB version string.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_0;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_2;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_4;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_7;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugServiceFactory;
import com.st.stm32cube.ide.mcu.debug.launch.LaunchSequenceStepList;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_0;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_1;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_10;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_11;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_2;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_2_1;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_3;
import com.st.stm32cube.ide.mcu.debug.launch.service.GDBExtendedProcesses_7_4;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.RestartService;
import com.st.stm32cube.ide.mcu.debug.launch.service.secureState.SecureStateService;
import com.st.stm32cube.ide.mcu.debug.launch.testapp.DumpReflectionSequenceStepsApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.junit.jupiter.api.Test;

import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartService;
import com.st.stm32cube.ide.mcu.debug.launch.service.secureState.ISecureStateService;

/** Job 11 and the rules the launch sequences rest on: step lists, sequence orders, services by GDB version. */
public class SequencesTest {

	/**
	 * Dump files are named PREFIX + version suffix + "_" + mode + ".txt", for example PREFIX +
	 * "_7_12_run.txt". The empty suffix names the base sequence.
	 */
	private static final String PREFIX = "com.st.stm32cube.ide.mcu.debug.launch.GDBExtendedJtagDSFFinalLaunchSequence";

	private static List<String> steps(Path dir, String version, String mode) throws Exception {
		// Lines are trimmed so indentation in the dump does not affect comparisons.
		return Files.readAllLines(dir.resolve(PREFIX + version + "_" + mode + ".txt")).stream().map(String::trim).toList();
	}

	@Test
	public void dumpWritesTheStepOrderOfTheFourSequencesInEachMode() throws Exception {
		Path dir = Files.createTempDirectory("steps");
		DumpReflectionSequenceStepsApp.main(new String[] { dir.toString() });
		// 12 files means 4 sequences times 3 modes (debug, run, profile). Any extra file written
		// by the dump fails this count.
		assertEquals(12, dir.toFile().list().length);
		for (String version : new String[] { "", "_7_2", "_7_7", "_7_12" }) {
			List<String> debug = steps(dir, version, "debug");
			assertEquals(Arrays.asList("stepInitializeFinalLaunchSequence", "stepPreLaunch", "stepGenerateGDBServerStartFiles", "stepStartGDBServer"),
					debug.subList(0, 4));
			// Only the 7.12 sequence puts stepSetTargetAsync right before stepSetNonStop; the
			// others put stepSourceGDBInitFile there.
			assertEquals(version.equals("_7_12") ? "stepSetTargetAsync" : "stepSourceGDBInitFile", debug.get(debug.indexOf("stepSetNonStop") - 1));
			// The slice must be contiguous, so a step inserted anywhere between stepLoadSymbols
			// and stepRestartInit fails the test.
			assertEquals(Arrays.asList("stepLoadSymbols", "stepConnectToSecondaryGDB", "stepLoadSecondaryGDBSymbols", "stepConnectToTarget",
					"stepValidateJEP", "stepResetBoard", "stepRestartInit"), debug.subList(debug.indexOf("stepLoadSymbols"), debug.indexOf("stepRestartInit") + 1));
			assertEquals(Arrays.asList("stepPreInitCommands", "stepUserInitCommands", "stepStartSwvSession"),
					debug.subList(debug.indexOf("stepPreInitCommands"), debug.indexOf("stepStartSwvSession") + 1));
			assertEquals("stepSetupExceptions", debug.get(debug.indexOf("stepStartTrackingBreakpoints") + 1));
			assertEquals("stepPreDebugCommands", debug.get(debug.indexOf("stepUserDebugCommands") - 1));
			assertFalse(debug.contains("stepHandleRunMode"));
			List<String> run = steps(dir, version, "run");
			// If stepLoadImage were missing, indexOf would return -1 and subList would throw
			// instead of the assertion failing.
			int image = run.indexOf("stepLoadImage");
			assertEquals(Arrays.asList("stepLoadImage", "stepSetProgramCounter", "stepHandleRunMode", "stepDataModelInitializationComplete"),
					run.subList(image, image + 4), "run mode stops after the image");
			// Profile mode must use exactly the debug step order.
			assertEquals(debug, steps(dir, version, "profile"));
		}
	}

	@Test
	public void stepListAddsReplacesAndTruncates() {
		// Trace: addFirst and addLast give first a b c last, and addBefore puts beforeB ahead of
		// b. addAfter inserts both names after b in the order given, while an unknown anchor
		// appends at the end. replace returns true when it finds c. remove of an unknown name
		// returns false and changes nothing.
		LaunchSequenceStepList list = new LaunchSequenceStepList(new String[] { "a", "b", "c" });
		list.addFirst("first");
		list.addLast("last");
		list.addBefore("b", "beforeB");
		list.addAfter("b", "afterB1", "afterB2");
		list.addAfter("missing", "atTheEnd");
		assertTrue(list.replace("c", "C"));
		assertFalse(list.remove("missing"));
		assertEquals(Arrays.asList("first", "a", "beforeB", "b", "afterB1", "afterB2", "C", "last", "atTheEnd"), Arrays.asList(list.toArray()));
		// truncateAfter keeps everything up to and including b.
		list.truncateAfter("b");
		assertEquals(Arrays.asList("first", "a", "beforeB", "b"), Arrays.asList(list.toArray()));
		// A null array gives an empty list rather than an exception.
		assertEquals(0, new LaunchSequenceStepList(null).toArray().length);
	}

	@Test
	public void servicesFactoryPicksTheControlAndProcessesOfTheGdbVersion() throws Exception {
		// createService needs a live DsfSession. Both the session and its executor are ended in
		// finally so its thread does not outlive the test.
		DefaultDsfExecutor executor = new DefaultDsfExecutor("versions");
		DsfSession session = DsfSession.startSession(executor, "test");
		try {
			// Each row holds a version, the expected control class and the expected processes
			// class. For example "7.6" maps to the 7_4 classes, while "6.8" is below 7.0 and gets
			// the base control with the 7_0 processes. "7.11" and "7.10" share one control but
			// have their own processes classes.
			Object[][] expected = { { "12.1", HardwareDebugGDBControl_7_12.class, GDBExtendedProcesses_7_12.class },
					{ "7.11", HardwareDebugGDBControl_7_7.class, GDBExtendedProcesses_7_11.class },
					{ "7.10", HardwareDebugGDBControl_7_7.class, GDBExtendedProcesses_7_10.class },
					{ "7.6", HardwareDebugGDBControl_7_4.class, GDBExtendedProcesses_7_4.class },
					{ "7.3", HardwareDebugGDBControl_7_2.class, GDBExtendedProcesses_7_3.class },
					{ "7.2.1", HardwareDebugGDBControl_7_2.class, GDBExtendedProcesses_7_2_1.class },
					{ "7.2", HardwareDebugGDBControl_7_2.class, GDBExtendedProcesses_7_2.class },
					{ "7.1", HardwareDebugGDBControl_7_0.class, GDBExtendedProcesses_7_1.class },
					{ "7.0", HardwareDebugGDBControl_7_0.class, GDBExtendedProcesses_7_0.class },
					{ "6.8", HardwareDebugGDBControl.class, GDBExtendedProcesses_7_0.class } };
			for (Object[] row : expected) {
				HardwareDebugServiceFactory factory = new HardwareDebugServiceFactory((String) row[0], null);
				// The version string is the failure message, so a mismatch names the row.
				assertEquals(row[1], factory.createService(ICommandControl.class, session).getClass(), (String) row[0]);
				assertEquals(row[2], factory.createService(IProcesses.class, session).getClass(), (String) row[0]);
			}
			// The restart and secure-state services are checked only for 12.1.
			HardwareDebugServiceFactory factory = new HardwareDebugServiceFactory("12.1", null);
			assertTrue(factory.createService(IRestartService.class, session) instanceof RestartService);
			assertTrue(factory.createService(ISecureStateService.class, session) instanceof SecureStateService);
		} finally {
			DsfSession.endSession(session);
			executor.shutdown();
		}
	}
}
