package com.st.stm32cube.ide.mcu.debug.dsf.mi.commands;

/** The MI command factory of the STM32 hardware debug, from GDB 6.8. */
public class HardwareDebugCommandFactory_6_8 extends HardwareDebugCommandFactory {
}
