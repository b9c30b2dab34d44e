/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIVarDeleteInfo extends MIInfo {
	public MIVarDeleteInfo(MIOutput record) {
		super(record);
	}

	public String getNumberDeleted() {
		return getString("ndeleted"); //$NON-NLS-1$
	}
}
