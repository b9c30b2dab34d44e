package com.st.stm32cube.ide.mcu.debug.launch.device;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One selectable way of resetting the target: a UI name, the value saved in the launch
 * configuration, the GDB commands to run and extra GDB server options.
 */
public class ResetStrategy {

	private String fDisplayName;
	private String fLaunchAttribute;
	private List<String> fGdbCommands;
	private List<String> fCmdOptions;

	public ResetStrategy(String displayName, String attribute) {
		// The shorter constructors pass empty lists, so the command and option lists are never
		// null.
		this(displayName, attribute, Collections.emptyList());
	}

	public ResetStrategy(String displayName, String attribute, List<String> gdbCommands) {
		this(displayName, attribute, gdbCommands, Collections.emptyList());
	}

	/**
	 * @param displayName
	 *            Specifies how this {@link ResetStrategy} is displayed in the UI
	 * @param attribute
	 *            This is written in the launch configuration if selected
	 * @param gdbCommands
	 *            GDB commands of this reset strategy
	 * @param cmdOptions
	 *            Additional arguments put as options when launching the
	 *            GDB server
	 */
	public ResetStrategy(String displayName, String attribute, List<String> gdbCommands, List<String> cmdOptions) {
		// A null argument throws NullPointerException here, so none of the getters can return
		// null.
		Objects.requireNonNull(displayName);
		Objects.requireNonNull(attribute);
		Objects.requireNonNull(gdbCommands);
		Objects.requireNonNull(cmdOptions);

		this.fDisplayName = displayName;
		this.fLaunchAttribute = attribute;
		// The lists are kept as given, not copied, so later changes made by the caller show
		// through the getters.
		this.fGdbCommands = gdbCommands;
		this.fCmdOptions = cmdOptions;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getLaunchAttribute() {
		return fLaunchAttribute;
	}

	public List<String> getGDBCommands() {
		return fGdbCommands;
	}

	public List<String> getCmdOptions() {
		return fCmdOptions;
	}

	public enum ResetStrategySearchKey {
		NAME, ATTRIBUTE;
	}

	/**
	 * @param key Used to search for a matching {@link ResetStrategy}
	 * @param strategies All available strategies (all strategies from a server i.e.)
	 * @param keyType If {@link ResetStrategySearchKey}.NAME then key is matched against {@link #getDisplayName()} else key is matched against {@link #getLaunchAttribute()}
	 * @return First matching {@link ResetStrategy} according to key and keyType if found else null
	 */
	public static ResetStrategy find(String key, List<ResetStrategy> strategies, ResetStrategySearchKey keyType) {
		// The first match wins, so a later strategy with the same name or attribute is never
		// returned. An empty list gives null.
		for(ResetStrategy strategy : strategies) {
			// A null keyType throws NullPointerException on the first element, but not when the
			// list is empty.
			switch(keyType) {
			case NAME:
				if(strategy.getDisplayName().equals(key)) {
					return strategy;
				}
				break;
			case ATTRIBUTE:
				if(strategy.getLaunchAttribute().equals(key)) {
					return strategy;
				}
				break;
			}
		}
		return null;
	}

}
