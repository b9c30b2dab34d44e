/*
 * Holds the CPU core kind given at construction; Mcu.getCpus makes one per processor of an MCU.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

/** One CPU of an MCU. */
public class Core {

	private final CpuCoreEnum fCpuCore;

	public Core(CpuCoreEnum cpuCore) {
		fCpuCore = cpuCore;
	}

	public CpuCoreEnum getCpuCore() {
		return fCpuCore;
	}
}
