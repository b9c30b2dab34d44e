/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.concurrent;

/** A request monitor whose completion runs at once in the thread that ends it. */
public class ImmediateRequestMonitor extends RequestMonitor {
	public ImmediateRequestMonitor() {
		this(null);
	}

	public ImmediateRequestMonitor(RequestMonitor parentRequestMonitor) {
		super(ImmediateExecutor.getInstance(), parentRequestMonitor);
	}
}
