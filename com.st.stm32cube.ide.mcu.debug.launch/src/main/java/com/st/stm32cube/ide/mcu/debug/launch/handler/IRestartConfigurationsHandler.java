package com.st.stm32cube.ide.mcu.debug.launch.handler;

import org.eclipse.debug.core.commands.IDebugCommandHandler;

/**
 * Opens the restart configurations of an STM32 debug session, then restarts it with the chosen one.
 */
public interface IRestartConfigurationsHandler extends IDebugCommandHandler {
}
