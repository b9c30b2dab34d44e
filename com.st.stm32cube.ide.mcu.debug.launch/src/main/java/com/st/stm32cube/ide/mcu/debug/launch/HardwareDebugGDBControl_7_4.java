package com.st.stm32cube.ide.mcu.debug.launch;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl_7_4;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The GDB command control of the STM32 hardware debug: it warns when hardware breakpoints cannot be inserted
 * and completes its initialization with {@link GDBExtendedJtagDSFFinalLaunchSequence_7_2}.
 */
public class HardwareDebugGDBControl_7_4 extends GDBControl_7_4 {

	public HardwareDebugGDBControl_7_4(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
		super(session, config, factory);
		// Registered in the constructor, before any command can be queued, so hardware breakpoint
		// insert failures are watched from the first command.
		addCommandListener(new HwBreakErrCmdListener());
	}

	@Override
	protected Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		// The 7.4 control reuses the 7.2 sequence; only the control base class differs from
		// HardwareDebugGDBControl_7_2.
		return new GDBExtendedJtagDSFFinalLaunchSequence_7_2(getSession(), attributes, rm);
	}
}
