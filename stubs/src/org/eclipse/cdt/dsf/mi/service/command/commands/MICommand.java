/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/** An MI command: its operation and parameters, and the result type made from the target's answer. */
public class MICommand<V extends MIInfo> implements ICommand<V> {
	private final IDMContext fContext;
	private final String fOperation;
	private final String[] fParameters;

	public MICommand(IDMContext ctx, String operation, String... parameters) {
		fContext = ctx;
		fOperation = operation;
		fParameters = parameters;
	}

	@Override
	public IDMContext getContext() {
		return fContext;
	}

	public String getOperation() {
		return fOperation;
	}

	public String[] getParameters() {
		return fParameters;
	}

	@SuppressWarnings("unchecked")
	public V getResult(MIOutput output) {
		return (V) new MIInfo(output);
	}

	/**
	 * Joins with spaces and quotes nothing; CDT quotes parameters that contain spaces.
	 */
	public String constructCommand() {
		StringBuilder sb = new StringBuilder(fOperation);
		for (String p : fParameters) {
			sb.append(' ').append(p);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return constructCommand();
	}
}
