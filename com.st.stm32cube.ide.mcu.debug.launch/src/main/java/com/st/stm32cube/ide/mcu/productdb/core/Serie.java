package com.st.stm32cube.ide.mcu.productdb.core;

/** A series of STM32 devices, e.g. STM32F4. */
public class Serie {

	/**
	 * Mcu.getSerie passes the first seven characters, e.g. STM32F4 from STM32F407VGTx.
	 */
	private final String fName;

	public Serie(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}
}
