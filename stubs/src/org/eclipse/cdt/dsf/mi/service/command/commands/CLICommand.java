/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

/** A GDB console command, sent as it is written. */
public class CLICommand<V extends MIInfo> extends MICommand<V> {
	public CLICommand(IDMContext ctx, String operation) {
		super(ctx, operation);
	}
}
