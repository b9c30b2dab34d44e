/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** A single-thread executor: every runnable of a session runs on its one thread, in order. */
public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {

	public DefaultDsfExecutor(String name) {
		super(1, r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
	}
}
