package com.st.stm32cube.ide.mcu.debug.launch;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of GDB commands, sent in order. Each command is kept as a line (ending with a line separator).
 */
public class GDBServerCommandGroup {

	private final String fName;
	private final List<String> fCommands = new ArrayList<>();

	public GDBServerCommandGroup(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	public void addCommand(String command) {
		fCommands.add(command + System.lineSeparator());
	}

	/**
	 * Returns the live list, not a copy. Callers adding to it directly bypass the appended line
	 * separator.
	 */
	public List<String> getCommands() {
		return fCommands;
	}
}
