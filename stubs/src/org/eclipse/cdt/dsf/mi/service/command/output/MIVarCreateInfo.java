/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIVarCreateInfo extends MIInfo {
	public MIVarCreateInfo(MIOutput record) {
		super(record);
	}

	public String getName() {
		return getString("name"); //$NON-NLS-1$
	}

	public String getValue() {
		return getString("value"); //$NON-NLS-1$
	}

	public String getType() {
		return getString("type"); //$NON-NLS-1$
	}
}
