/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface ICommandControl {
	<V extends ICommandResult> ICommandToken queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);

	void addCommandListener(ICommandListener listener);

	void removeCommandListener(ICommandListener listener);

	void addEventListener(IEventListener listener);

	void removeEventListener(IEventListener listener);
}
