package com.st.stm32cube.common.ecosystemintegration.core;

/** The CPU cores of the STM32 devices. */
public enum CpuCoreEnum {
	/**
	 * Declaration order fixes ordinal() and values(), so new cores belong at the end.
	 */
	Cortex_M0, Cortex_M0_PLUS, Cortex_M3, Cortex_M4, Cortex_M7, Cortex_M33, Cortex_A7
}
