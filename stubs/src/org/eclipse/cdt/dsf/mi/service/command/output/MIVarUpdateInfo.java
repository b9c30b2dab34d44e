/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIVarUpdateInfo extends MIInfo {
	public MIVarUpdateInfo(MIOutput record) {
		super(record);
	}

	/** The names of the variables whose value changed. */
	public String[] getChangeList() {
		Object changes = getMIOutput().getResult("changelist"); //$NON-NLS-1$
		return changes instanceof String[] ? (String[]) changes : new String[0];
	}
}
