/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Collection;

/** Writes the GDB commands of one debug probe (JTAG device). */
public interface IGDBJtagDevice {
	void doRemote(String ip, int port, Collection<String> commands);

	void doReset(Collection<String> commands);

	void doHalt(Collection<String> commands);

	void doContinue(Collection<String> commands);

	void doLoadImage(String imageFileName, String imageOffset, Collection<String> commands);

	void doLoadSymbol(String symbolFileName, String symbolOffset, Collection<String> commands);

	void doSetPC(String pc, Collection<String> commands);

	void doStopAt(String stopAt, Collection<String> commands);

	String getDefaultIpAddress();

	String getDefaultPortNumber();
}
