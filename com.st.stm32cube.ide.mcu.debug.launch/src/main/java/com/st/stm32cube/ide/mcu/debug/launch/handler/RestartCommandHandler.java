package com.st.stm32cube.ide.mcu.debug.launch.handler;

import org.eclipse.debug.ui.actions.DebugCommandHandler;

/**
 * The handler of the Restart command of the Debug view: the selected debug context adapts to {@link IRestartHandler}.
 */
public class RestartCommandHandler extends DebugCommandHandler {

	@Override
	protected Class<?> getCommandType() {
		// The framework enables and runs the command through the selected context's adapter of
		// this type.
		return IRestartHandler.class;
	}

	/** The handler of the Restart Configurations command: the debug context adapts to {@link IRestartConfigurationsHandler}. */
	public static class Configurations extends DebugCommandHandler {
		@Override
		protected Class<?> getCommandType() {
			return IRestartConfigurationsHandler.class;
		}
	}
}
