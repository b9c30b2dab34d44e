package com.st.stm32cube.ide.mcu.debug.dsf.mi.commands;

import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;

/** The MI command factory of the STM32 hardware debug, for GDB before 6.8. */
public class HardwareDebugCommandFactory extends CommandFactory {
}
