/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.gdbjtag.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.service.DsfSession;

/** From GDB 7.12 the target is set asynchronous after the init file. */
public class GDBJtagDSFFinalLaunchSequence_7_12 extends GDBJtagDSFFinalLaunchSequence_7_7 {
	public GDBJtagDSFFinalLaunchSequence_7_12(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		super(session, attributes, rm);
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		if (GROUP_TOP_LEVEL.equals(group)) {
			List<String> order = new ArrayList<>(Arrays.asList(super.getExecutionOrder(group)));
			order.add(order.indexOf("stepSourceGDBInitFile") + 1, "stepSetTargetAsync"); //$NON-NLS-1$ //$NON-NLS-2$
			return order.toArray(new String[order.size()]);
		}
		return super.getExecutionOrder(group);
	}

	@Execute
	public void stepSetTargetAsync(RequestMonitor rm) {
		sendCommands(Arrays.asList("-gdb-set mi-async on"), rm); //$NON-NLS-1$
	}
}
