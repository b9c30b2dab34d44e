package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.GDBServerCommandGroup;

import java.util.List;
import java.util.Objects;

/**
 * A restart option that combines a reset attribute, the reset strategies it can use and a group of
 * extra GDB commands.
 */
public class RestartStrategy {

	/**
	 * Added to the display name by duplicate(), so "Default" becomes "Default_copy".
	 */
	private static final String COPY = "_copy";
	private static final String ADDITIONAL_COMMANDS = "Additional commands";

	private String fDisplayName;
	private boolean fIsSuppressible;
	private String fResetAttribute;
	private List<ResetStrategy> fResetStrategies;
	private GDBServerCommandGroup fGdbCommandGroup;

	public RestartStrategy(String displayName, boolean isSuppressible, String resetAttribute,
			List<ResetStrategy> resetStrategies) {
		// Without an explicit group, the strategy starts with a new group named "Additional
		// commands".
		this(displayName, isSuppressible, resetAttribute, resetStrategies,
				new GDBServerCommandGroup(ADDITIONAL_COMMANDS));
	}

	public RestartStrategy(String displayName, boolean isSuppressible, String resetAttribute,
			List<ResetStrategy> resetStrategies, GDBServerCommandGroup gdbCommandGroups) {
		// The constructors reject null for every reference argument with NullPointerException. The
		// setters below do not check.
		Objects.requireNonNull(displayName);
		Objects.requireNonNull(resetAttribute);
		Objects.requireNonNull(resetStrategies);
		Objects.requireNonNull(gdbCommandGroups);

		fDisplayName = displayName;
		fIsSuppressible = isSuppressible;
		fResetAttribute = resetAttribute;
		fResetStrategies = resetStrategies;
		fGdbCommandGroup = gdbCommandGroups;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public void setDisplayName(String name) {
		fDisplayName = name;
	}

	public boolean isSuppressible() {
		return fIsSuppressible;
	}

	public String getResetAttribute() {
		return fResetAttribute;
	}

	public void setResetAttribute(String resetAttribute) {
		this.fResetAttribute = resetAttribute;
	}

	public List<ResetStrategy> getfResetStrategies() {
		return this.fResetStrategies;
	}

	public GDBServerCommandGroup getGdbCommandGroup() {
		return fGdbCommandGroup;
	}

	/**
	 * Set the {@link GDBServerCommandGroup} of this strategy.
	 */
	public void setGdbCommandGroup(GDBServerCommandGroup gdbServerCommand) {
		this.fGdbCommandGroup = gdbServerCommand;
	}

	public enum RestartStrategySearchKey {
		NAME, ATTRIBUTE;
	}

	/**
	 * @param key Used to search for a matching {@link RestartStrategy}
	 * @param strategies All available strategies (all strategies from a server i.e.)
	 * @param keyType If {@link RestartStrategySearchKey}.NAME then key is matched against {@link #getDisplayName()} else key is matched against {@link #getResetAttribute()}
	 * @return First matching {@link RestartStrategy} according to key and keyType if found else null
	 */
	public static RestartStrategy find(String key, List<RestartStrategy> strategies, RestartStrategySearchKey keyType) {
		// Returns the first match in list order. An empty list gives null, and a null keyType
		// throws NullPointerException when the list is not empty.
		for(RestartStrategy strategy : strategies) {
			switch(keyType) {
			case NAME:
				if(strategy.getDisplayName().equals(key)) {
					return strategy;
				}
				break;
			case ATTRIBUTE:
				if(strategy.getResetAttribute().equals(key)) {
					return strategy;
				}
				break;
			}
		}
		return null;
	}

	public static RestartStrategy duplicate(RestartStrategy rs) {
		// The copy is always suppressible, whatever the source is. It shares the source's reset
		// strategy list and command group object, so changes to either one are seen by both.
		return new RestartStrategy(rs.fDisplayName + COPY, true, rs.getResetAttribute(), rs.getfResetStrategies(), rs.getGdbCommandGroup());
	}

}
