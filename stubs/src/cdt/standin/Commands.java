/* Part of the stand-in for Eclipse CDT, see README. */
package cdt.standin;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

/** Queues GDB commands in order and ends the monitor when the last is done, with the first failure. */
public class Commands {
	public static void send(ICommandControlService control, List<String> commands, RequestMonitor rm) {
		if (commands.isEmpty()) {
			rm.done();
			return;
		}
		AtomicInteger pending = new AtomicInteger(commands.size());
		for (String command : commands) {
			control.queueCommand(new CLICommand<MIInfo>(control.getContext(), command.trim()),
					new DataRequestMonitor<MIInfo>(ImmediateExecutor.getInstance(), null) {
						@Override
						protected void handleCompleted() {
							if (!isSuccess()) {
								synchronized (rm) {
									if (rm.getStatus().isOK()) {
										rm.setStatus(getStatus());
									}
								}
							}
							if (pending.decrementAndGet() == 0) {
								rm.done();
							}
						}
					});
		}
	}
}
