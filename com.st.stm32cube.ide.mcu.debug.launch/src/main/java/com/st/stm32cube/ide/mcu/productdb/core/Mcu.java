package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An MCU known by its part number (e.g. STM32F407VGTx): its series and its CPUs follow from the part number.
 */
public class Mcu implements ITargetObject {

	private final String fName;

	public Mcu(String name) {
		fName = name;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public Serie getSerie() {
		// "STM32F407VGTx" gives "STM32F4"; names of seven characters or fewer are the series
		// whole.
		return new Serie(fName.length() > 7 ? fName.substring(0, 7) : fName);
	}

	/** The CPUs of the MCU: a second Cortex-M4 on the dual-core STM32H745/747/755/757 and STM32WL5x. */
	public List<Core> getCpus() {
		// Root locale so the case mapping does not depend on the user's locale.
		String name = fName.toUpperCase(Locale.ROOT);
		List<Core> cpus = new ArrayList<>();
		cpus.add(new Core(mainCore(name)));
		// Matches STM32H745, H747, H755 and H757.
		if (name.matches("STM32H7[45][57].*")) { //$NON-NLS-1$
			cpus.add(new Core(CpuCoreEnum.Cortex_M4));
		} else if (name.startsWith("STM32WL5")) { //$NON-NLS-1$
			// STM32WL5 parts get a Cortex-M0+ as second CPU; their main core is the default
			// Cortex-M4, as "WL" is not listed in mainCore.
			cpus.add(new Core(CpuCoreEnum.Cortex_M0_PLUS));
		}
		return cpus;
	}

	private static CpuCoreEnum mainCore(String name) {
		// Characters 5 and 6: "STM32H745" gives "H7"; shorter names and unlisted series yield
		// Cortex-M4.
		String serie = name.length() >= 7 ? name.substring(5, 7) : ""; //$NON-NLS-1$
		switch (serie) {
		case "F0": //$NON-NLS-1$
			return CpuCoreEnum.Cortex_M0;
		case "G0": //$NON-NLS-1$
		case "L0": //$NON-NLS-1$
		case "C0": //$NON-NLS-1$
			return CpuCoreEnum.Cortex_M0_PLUS;
		case "F1": //$NON-NLS-1$
		case "F2": //$NON-NLS-1$
		case "L1": //$NON-NLS-1$
			return CpuCoreEnum.Cortex_M3;
		case "F7": //$NON-NLS-1$
		case "H7": //$NON-NLS-1$
			return CpuCoreEnum.Cortex_M7;
		case "L5": //$NON-NLS-1$
		case "U5": //$NON-NLS-1$
		case "H5": //$NON-NLS-1$
			return CpuCoreEnum.Cortex_M33;
		case "MP": //$NON-NLS-1$
			return CpuCoreEnum.Cortex_A7;
		default:
			return CpuCoreEnum.Cortex_M4;
		}
	}
}
