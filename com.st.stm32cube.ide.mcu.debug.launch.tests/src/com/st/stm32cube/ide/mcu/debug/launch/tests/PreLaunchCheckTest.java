/*
 * Drives launches that the pre-launch checks must refuse or question, each in its own Fixture.
 * launch saves a configuration and starts it in debug mode; assertRefused treats a launch with no
 * service factory as stopped before its session began, and looks for the expected text among the
 * dialogs Fixture recorded. Where a dialog offers a choice, the test sets fixture.dialogAnswer to
 * the button to press, first one that stops and then one that goes on, and expects the second
 * launch to get a service factory.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

/** Job 2: the refusals and questions of DSFDelegate.preLaunchCheck and buildForLaunch. */
public class PreLaunchCheckTest {

	private static GdbLaunch launch(Fixture fixture, ILaunchConfigurationWorkingCopy config) throws Exception {
		return fixture.launch(config.doSave(), ILaunchManager.DEBUG_MODE);
	}

	private static void assertRefused(Fixture fixture, GdbLaunch launch, String dialog) {
		assertNull(launch.getServiceFactory(), "refused before the launch");
		// Dialog entries hold the title and label texts, so the text may come from either; on
		// failure all recorded dialogs are shown.
		assertTrue(fixture.dialogs.stream().anyMatch(d -> d.contains(dialog)), fixture.dialogs.toString());
	}

	private static void write(IFile file, String content) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// Overwrites with force on and no local history; a new file is created the same way.
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	@Test
	public void oldFormatVersionIsRefused() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("old");
			// Format version 1 marks a configuration that must be refused.
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.formatVersion", 1);
			assertRefused(fixture, launch(fixture, config), "was made by an older version");
		}
	}

	@Test
	public void runningConfigurationIsRefused() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("twice");
			// The first launch must start and keep running, so the second launch of the same
			// configuration is refused.
			assertNotNull(launch(fixture, config).getServiceFactory());
			assertRefused(fixture, launch(fixture, config), "is already running");
		}
	}

	@Test
	public void deviceLessProjectIsRefused() throws Exception {
		try (Fixture fixture = new Fixture()) {
			IProject project = Fixture.project("coreonly", "com.st.stm32cube.ide.mcu.MCUProjectNature");
			IFile cproject = project.getFile(".cproject");
			// The device and board names in the copied .cproject are replaced with a bare core and
			// a generic board, so no device is known.
			write(cproject, new String(cproject.getContents().readAllBytes(), StandardCharsets.UTF_8).replace("STM32F407VGTx", "Cortex-M4")
					.replace("STM32F4DISCOVERY", "genericBoard"));
			ILaunchConfigurationWorkingCopy config = fixture.config("coreonly");
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "coreonly");
			assertRefused(fixture, launch(fixture, config), "Debug of Cortex-M4 is not supported");
		}
	}

	@Test
	public void iocOutOfSyncAsksWhetherToDebug() throws Exception {
		try (Fixture fixture = new Fixture()) {
			IProject project = Fixture.project("cube", "com.st.stm32cube.ide.mcu.MCUProjectNature", "com.st.stm32cube.ide.mcu.MCUCubeProjectNature");
			// A project with the Cube nature gets a one-line cube.ioc, which the check reports as
			// out of sync with the code.
			write(project.getFile("cube.ioc"), "Mcu.Name=STM32F407VGTx\n");
			ILaunchConfigurationWorkingCopy config = fixture.config("cube");
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "cube");
			// Cancel refuses the launch; OK on the same question lets the next launch through.
			fixture.dialogAnswer = "Cancel";
			assertRefused(fixture, launch(fixture, config), "The code is not generated from the last changes of cube.ioc");
			fixture.dialogAnswer = "OK";
			assertNotNull(launch(fixture, config).getServiceFactory(), "debugged anyway");
		}
	}

	@Test
	public void contributedPreLaunchVetoes() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("missing");
			// A single main-tab item pointing to Debug/none.elf, a file project never copies, so
			// the contributed check vetoes it.
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.loadList",
					"{\"fItems\":[{\"fIsFromMainTab\":true,\"fPath\":\"Debug/none.elf\",\"fProjectName\":\"sample\",\"fDownload\":true,\"fLoadSymbols\":true}]}");
			assertRefused(fixture, launch(fixture, config), "Missing file");
		}
	}

	@Test
	public void errorsInALoadListProjectAskWhetherToProceed() throws Exception {
		try (Fixture fixture = new Fixture()) {
			IProject lib = Fixture.project("lib", "com.st.stm32cube.ide.mcu.MCUProjectNature");
			// An error-severity problem marker on lib stands for a failed build of that project.
			IMarker marker = lib.createMarker("org.eclipse.cdt.core.problem");
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			ILaunchConfigurationWorkingCopy config = fixture.config("withlib");
			// The load-list item takes extra.elf from lib with a build requested, which is what
			// makes lib's errors matter to this launch.
			config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.loadList", "{\"fItems\":[{\"fIsFromMainTab\":false,\"fPath\":\"Debug/extra.elf\","
					+ "\"fProjectName\":\"lib\",\"fBuildConfigId\":\"com.st.stm32cube.ide.mcu.gnu.managedbuild.config.exe.debug.1\","
					+ "\"fPerformBuild\":true,\"fDownload\":true,\"fLoadSymbols\":true}]}");
			fixture.dialogAnswer = "Cancel";
			assertRefused(fixture, launch(fixture, config), "Errors exists in configuration Debug of project lib");
			// Proceed on the same question lets the launch go on despite lib's errors.
			fixture.dialogAnswer = "Proceed";
			assertNotNull(launch(fixture, config).getServiceFactory(), "proceeded");
		}
	}
}
