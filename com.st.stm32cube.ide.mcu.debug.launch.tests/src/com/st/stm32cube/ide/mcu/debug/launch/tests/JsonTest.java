/*
 * Checks JSON round trips of load and restart lists and how reset and restart strategies are
 * looked up and copied. Load-list cases build items through item, which fixes the address, project
 * and remaining flags so only path, download and symbols vary, and feed JSON back through
 * attributes, which puts it under the load-list key that parseLoadListInfo reads. Restart-list
 * cases use a Fixture configuration so the attribute name can be found from its GDB server; the
 * strategy lookups need no workspace.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.launch.GDBServerCommandGroup;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo.LoadListItem;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.ResetStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.example.ExampleGdbServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

/** Job 14: the JSON of the launch configuration and the strategies. */
public class JsonTest {

	private static LoadListItem item(String path, boolean download, boolean symbols) {
		// Each item is in project sample at address 0x08000000; only the path and the download and
		// load-symbols flags vary.
		return new LoadListItem(false, path, 0x08000000, null, "sample", null, false, download, symbols);
	}

	private static Map<String, Object> attributes(String json) {
		Map<String, Object> attributes = new HashMap<>();
		// The same key that the pre-launch tests write their load-list JSON under.
		attributes.put("com.st.stm32cube.ide.mcu.debug.launch.loadList", json);
		return attributes;
	}

	@Test
	public void loadListRoundTripsWithItsPrimaryAndAdditionalItems() throws Exception {
		try (Fixture fixture = new Fixture()) {
			LoadListInfo info = new LoadListInfo();
			// a.elf is downloaded with symbols, b.elf downloaded without, c.elf gives symbols
			// only.
			info.getInternalItems().addAll(Arrays.asList(item("/abs/a.elf", true, true), item("Debug/b.elf", true, false), item("c.elf", false, true)));
			LoadListInfo parsed = LoadListInfo.parseLoadListInfo(attributes(info.asJSON())).get();
			assertEquals(3, parsed.getInternalItems().size());
			// Of the downloaded items a.elf and b.elf, the later one, b.elf, is primary.
			assertEquals("Debug/b.elf", parsed.getPrimaryItem().get().getPath(), "the last downloaded");
			// The rest keep their list order as additional items.
			assertEquals(Arrays.asList("/abs/a.elf", "c.elf"), parsed.getAdditionalItems().stream().map(LoadListItem::getPath).toList());
			assertEquals(0x08000000, parsed.getInternalItems().get(0).getDownloadAddress());
			// An absolute path is kept, a relative one is resolved against the project location,
			// and ${project_loc:sample} expands to that location.
			assertEquals("/abs/a.elf", parsed.getInternalItems().get(0).getAbsolutePath());
			assertEquals(fixture.project.getLocation().append("Debug/b.elf").toOSString(), parsed.getInternalItems().get(1).getAbsolutePath());
			assertEquals(fixture.project.getLocation().toOSString() + "/x.elf", LoadListItem.getAbsolutePath("sample", "${project_loc:sample}/x.elf"));
		}
		LoadListInfo symbolsOnly = new LoadListInfo();
		symbolsOnly.getInternalItems().addAll(Arrays.asList(item("a.elf", false, true), item("b.elf", false, true), item("c.elf", false, false)));
		// With nothing downloaded, a.elf and b.elf both give symbols and the later, b.elf, is
		// primary.
		assertEquals("b.elf", symbolsOnly.getPrimaryItem().get().getPath(), "else the last with symbols");
		LoadListInfo none = new LoadListInfo();
		none.getInternalItems().add(item("c.elf", false, false));
		// With neither download nor symbols there is no primary, and the single item still counts
		// as additional.
		assertFalse(none.getPrimaryItem().isPresent());
		assertEquals(1, none.getAdditionalItems().size());
		// Broken or empty JSON gives an empty Optional instead of an exception.
		assertFalse(LoadListInfo.parseLoadListInfo(attributes("{not json")).isPresent());
		assertFalse(LoadListInfo.parseLoadListInfo(attributes("")).isPresent());
		// Same flags, but a blank path with no project name is invalid while an empty path with
		// project sample is valid.
		assertFalse(new LoadListItem(true, " ", null, null, "", null, true, true, true).isValid());
		assertTrue(new LoadListItem(true, "", null, null, "sample", null, true, true, true).isValid());
	}

	@Test
	public void restartListIsStoredUnderTheAttributeOfTheServer() throws Exception {
		try (Fixture fixture = new Fixture()) {
			ILaunchConfigurationWorkingCopy config = fixture.config("json");
			// The sample's configuration uses the example server, so its restart list lives under
			// that server's attribute.
			assertEquals(ExampleGdbServer.ATTR_RESTART_LIST, RestartListInfo.getRestartConfsAttributeName(config));
			GDBServerCommandGroup group = new GDBServerCommandGroup("Additional commands");
			group.addCommand("monitor halt");
			RestartStrategy strategy = new RestartStrategy("One", true, "None", new ExampleGdbServer().getResetStrategies(""), group);
			config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, new RestartListInfo(new ArrayList<>(Arrays.asList(strategy))).asJSON());
			RestartStrategy parsed = RestartListInfo.parseRestartListInfo(config).get().getInternalItems().get(0);
			assertEquals("One", parsed.getDisplayName());
			// Trimmed before comparing, so surrounding whitespace in the stored command does not
			// matter.
			assertEquals("monitor halt", parsed.getGdbCommandGroup().getCommands().get(0).trim());
			// The three reset strategies of the example server survive the round trip.
			assertEquals(3, parsed.getfResetStrategies().size());
			config.setAttribute(ExampleGdbServer.ATTR_RESTART_LIST, "[broken");
			assertFalse(RestartListInfo.parseRestartListInfo(config).isPresent());
			// With an unknown server name there is no attribute to store the list under, so the
			// name is "".
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "No such server");
			assertEquals("", RestartListInfo.getRestartConfsAttributeName(config));
		}
	}

	@Test
	public void strategiesAreFoundByNameOrAttributeAndDuplicated() {
		List<ResetStrategy> resets = new ExampleGdbServer().getResetStrategies("");
		// ATTRIBUTE matches the launch attribute and NAME the display name; "None" is a display
		// name, so looking it up as an attribute gives null.
		assertEquals("Hardware reset", ResetStrategy.find("hardware_reset", resets, ResetStrategy.ResetStrategySearchKey.ATTRIBUTE).getDisplayName());
		assertEquals("no_reset", ResetStrategy.find("None", resets, ResetStrategy.ResetStrategySearchKey.NAME).getLaunchAttribute());
		assertNull(ResetStrategy.find("None", resets, ResetStrategy.ResetStrategySearchKey.ATTRIBUTE));
		assertEquals(Collections.singletonList("monitor reset"), resets.get(0).getGDBCommands(), "from the device script of boards.xml");
		RestartStrategy restart = new RestartStrategy("Default", false, "None", resets);
		// The copy's name gets "_copy", it becomes suppressible although the original is not, and
		// it shares the same command group object rather than a copy.
		RestartStrategy copy = RestartStrategy.duplicate(restart);
		assertEquals("Default_copy", copy.getDisplayName());
		assertTrue(copy.isSuppressible());
		assertSame(restart.getGdbCommandGroup(), copy.getGdbCommandGroup());
		List<RestartStrategy> all = Arrays.asList(restart, copy);
		assertSame(copy, RestartStrategy.find("Default_copy", all, RestartStrategy.RestartStrategySearchKey.NAME));
		// Both strategies carry "None" from the constructor; the first in list order, the
		// original, is returned.
		assertSame(restart, RestartStrategy.find("None", all, RestartStrategy.RestartStrategySearchKey.ATTRIBUTE));
		assertNull(RestartStrategy.find("Other", all, RestartStrategy.RestartStrategySearchKey.NAME));
	}
}
