package com.st.stm32cube.ide.mcu.productdb.core;

/** A board, or the generic board of a project made for an MCU alone; its series is the one of its MCU. */
public class Board implements ITargetObject {

	private final String fName;
	private final Mcu fMcu;

	public Board(String name, Mcu mcu) {
		fName = name;
		fMcu = mcu;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public Serie getSerie() {
		return fMcu.getSerie();
	}

	public boolean isGeneric() {
		// An empty name is what TargetHelper gives when the project records no board option.
		return fName.isEmpty() || "genericBoard".equals(fName); //$NON-NLS-1$
	}
}
