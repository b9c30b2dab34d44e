/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIVarShowAttributesInfo extends MIInfo {
	public MIVarShowAttributesInfo(MIOutput record) {
		super(record);
	}

	public String getAttributes() {
		return getString("attr"); //$NON-NLS-1$
	}
}
