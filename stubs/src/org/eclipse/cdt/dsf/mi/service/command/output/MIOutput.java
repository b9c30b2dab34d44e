/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command.output;

import java.util.Map;

/** The answer of GDB to one command: its result class ("done", "error") and its named results. */
public class MIOutput {
	private final String fResultClass;
	private final Map<String, Object> fResults;

	public MIOutput(String resultClass, Map<String, Object> results) {
		fResultClass = resultClass;
		fResults = results;
	}

	public String getResultClass() {
		return fResultClass;
	}

	public Object getResult(String name) {
		return fResults.get(name);
	}
}
