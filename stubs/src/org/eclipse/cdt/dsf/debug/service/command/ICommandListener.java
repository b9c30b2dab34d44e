/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service.command;

public interface ICommandListener {
	void commandQueued(ICommandToken token);

	void commandSent(ICommandToken token);

	void commandRemoved(ICommandToken token);

	void commandDone(ICommandToken token, ICommandResult result);
}
