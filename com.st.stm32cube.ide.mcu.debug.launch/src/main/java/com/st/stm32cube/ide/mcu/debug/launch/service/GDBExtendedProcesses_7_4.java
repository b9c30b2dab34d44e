/*
 * Provides a GDB 7.4 processes service that inherits all its behaviour, except that process start
 * or restart goes through the extended 7.3 sequence and its OpenOCD name check.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.gdb.service.GDBProcesses_7_4;
import org.eclipse.cdt.dsf.service.DsfSession;

 public class GDBExtendedProcesses_7_4 extends GDBProcesses_7_4 {

	 public GDBExtendedProcesses_7_4(DsfSession session) {
		super(session);
	}
	 
	 @Override
		protected Sequence getStartOrRestartProcessSequence(DsfExecutor executor, IRunControl.IContainerDMContext containerDmc,
			Map<String, Object> attributes, boolean restart, DataRequestMonitor<IRunControl.IContainerDMContext> rm) {
			// The 7.4 service reuses the 7.3 extended sequence, so any change to that sequence
			// applies to both the 7.3 and the 7.4 services.
			return new StartOrRestartExtendedProcessSequence_7_3(executor, containerDmc, attributes, restart, rm);
		}
 }
