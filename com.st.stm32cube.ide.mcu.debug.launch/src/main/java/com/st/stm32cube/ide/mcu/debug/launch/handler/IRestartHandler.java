package com.st.stm32cube.ide.mcu.debug.launch.handler;

import org.eclipse.debug.core.commands.IDebugCommandHandler;

/**
 * Restarts an STM32 debug session with its first restart configuration.
 */
public interface IRestartHandler extends IDebugCommandHandler {
}
