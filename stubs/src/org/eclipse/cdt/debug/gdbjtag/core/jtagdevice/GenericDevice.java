/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.Collection;

/** The commands of a probe that GDB drives with its own commands and "monitor" pass-through. */
public class GenericDevice implements IGDBJtagDevice {

	@Override
	public void doRemote(String ip, int port, Collection<String> commands) {
		commands.add("target remote " + ip + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void doReset(Collection<String> commands) {
		commands.add("monitor reset"); //$NON-NLS-1$
	}

	@Override
	public void doHalt(Collection<String> commands) {
		commands.add("monitor halt"); //$NON-NLS-1$
	}

	@Override
	public void doContinue(Collection<String> commands) {
		commands.add("continue"); //$NON-NLS-1$
	}

	@Override
	public void doLoadImage(String imageFileName, String imageOffset, Collection<String> commands) {
		commands.add(("load " + quote(imageFileName) + " " + imageOffset).trim()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void doLoadSymbol(String symbolFileName, String symbolOffset, Collection<String> commands) {
		commands.add(symbolOffset == null || symbolOffset.isEmpty() ? "symbol-file " + quote(symbolFileName) //$NON-NLS-1$
				: "add-symbol-file " + quote(symbolFileName) + " " + symbolOffset); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void doSetPC(String pc, Collection<String> commands) {
		commands.add("set $pc=" + pc); //$NON-NLS-1$
	}

	@Override
	public void doStopAt(String stopAt, Collection<String> commands) {
		commands.add("tbreak " + stopAt); //$NON-NLS-1$
	}

	@Override
	public String getDefaultIpAddress() {
		return "localhost"; //$NON-NLS-1$
	}

	@Override
	public String getDefaultPortNumber() {
		return "10000"; //$NON-NLS-1$
	}

	private static String quote(String file) {
		return file.indexOf(' ') >= 0 ? '"' + file + '"' : file;
	}
}
