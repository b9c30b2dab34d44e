/*
 * Extends the 7.12 start or restart sequence so that the continue command is forced whenever the
 * launch attributes carry an OpenOCD name; otherwise the inherited choice stands.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.gdb.service.StartOrRestartProcessSequence_7_12;

public class StartOrRestartExtendedProcessSequence_7_12 extends StartOrRestartProcessSequence_7_12 {

	/**
	 * The attribute key checked in the launch attributes; any non-null value, of any type, counts
	 * as present.
	 */
	private final String ATTR_OPENOCD_NAME = "com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME";

	private Map<String, Object> fAttributes;

	public StartOrRestartExtendedProcessSequence_7_12(DsfExecutor executor, IRunControl.IContainerDMContext containerDmc,
			Map<String, Object> attributes, boolean restart, DataRequestMonitor<IRunControl.IContainerDMContext> rm) {
		super(executor, containerDmc, attributes, restart, rm);
		// Holds the caller's map itself rather than a copy, so useContinueCommand sees the map as
		// it is when the sequence reaches that point.
		fAttributes = attributes;
	}

	@Override
	protected boolean useContinueCommand() {
		// Example: {key→"x"} gives true, while {} or {key→null} defers to the 7.12 inherited
		// logic. The attributes passed in must not be null, or this line throws
		// NullPointerException.
		if (fAttributes.get(ATTR_OPENOCD_NAME) != null) {
			return true;
		}
		return super.useContinueCommand();
	}
}
