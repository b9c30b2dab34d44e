package com.st.stm32cube.ide.mcu.debug.swv.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The SWV trace sessions: one per debug session, connected to the SWO port of the GDB server, closed when it ends.
 */
public class SessionManager {

	/**
	 * At most one socket per DSF session id.
	 */
	private final Map<String, Socket> fSessions = new ConcurrentHashMap<>();

	public SessionManager() {
		// a trace session ends with its debug session
		DsfSession.addSessionEndedListener(session -> {
			// Removing before closing means only the caller that got the socket closes it.
			Socket socket = fSessions.remove(session.getId());
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				// the trace session is gone
			}
		});
	}

	/**
	 * Opens the trace session of a debug session on the SWO port of the GDB server, replacing its previous one.
	 *
	 * @return false when the port cannot be reached
	 */
	public boolean createSession(ILaunchConfiguration config, DsfSession dsfSession, String host, String port,
			int swoClock, int cpuClock, int traceDiv, List<ElfHelper> elfFiles) {
		// The previous socket is dropped and closed before the new connect, so a failed connect
		// leaves the session without one.
		Socket previous = fSessions.remove(dsfSession.getId());
		try {
			if (previous != null) {
				previous.close();
			}
			Socket socket = new Socket();
			// A non-numeric or out-of-range port fails with IllegalArgumentException (" 61234 " is
			// trimmed first); no connection within 2000 ms fails with IOException.
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), 2000);
			fSessions.put(dsfSession.getId(), socket);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}
}
