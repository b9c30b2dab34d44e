/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIVarListChildrenInfo extends MIInfo {
	public MIVarListChildrenInfo(MIOutput record) {
		super(record);
	}

	/** The names of the child variables. */
	public String[] getChildren() {
		Object children = getMIOutput().getResult("children"); //$NON-NLS-1$
		return children instanceof String[] ? (String[]) children : new String[0];
	}
}
