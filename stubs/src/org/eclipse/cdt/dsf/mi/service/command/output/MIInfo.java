/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

public class MIInfo implements ICommandResult {
	private final MIOutput fOutput;

	public MIInfo(MIOutput record) {
		fOutput = record;
	}

	public MIOutput getMIOutput() {
		return fOutput;
	}

	public boolean isError() {
		return "error".equals(fOutput.getResultClass()); //$NON-NLS-1$
	}

	public String getErrorMsg() {
		Object msg = fOutput.getResult("msg"); //$NON-NLS-1$
		return msg == null ? "" : msg.toString(); //$NON-NLS-1$
	}

	protected String getString(String name) {
		Object value = fOutput.getResult(name);
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}
}
