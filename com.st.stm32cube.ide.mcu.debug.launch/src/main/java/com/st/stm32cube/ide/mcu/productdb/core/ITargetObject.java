package com.st.stm32cube.ide.mcu.productdb.core;

/** A debug target: an MCU or a board. */
public interface ITargetObject {

	String getName();

	/**
	 * Mcu derives it from its part number; Board from its MCU.
	 */
	Serie getSerie();
}
