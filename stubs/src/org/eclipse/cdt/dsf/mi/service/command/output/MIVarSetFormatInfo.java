/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIVarSetFormatInfo extends MIInfo {
	public MIVarSetFormatInfo(MIOutput record) {
		super(record);
	}

	public String getValue() {
		return getString("value"); //$NON-NLS-1$
	}
}
