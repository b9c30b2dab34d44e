/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class ImmediateExecutor implements Executor {
	private static final ImmediateExecutor INSTANCE = new ImmediateExecutor();

	public static Executor getInstance() {
		return INSTANCE;
	}

	@Override
	public void execute(Runnable command) {
		command.run();
	}
}
