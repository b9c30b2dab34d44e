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
 * The SWV trace sessions: one per debug session, connected to the SWO port of the GDB server.
 */
public class SessionManager {

	/** An open trace session: its connection and the clock settings and ELF files its data is read with. */
	public static class SwvSession {
		public final Socket socket;
		public final int swoClock;
		public final int cpuClock;
		public final int traceDiv;
		public final List<ElfHelper> elfFiles;

		SwvSession(Socket socket, int swoClock, int cpuClock, int traceDiv, List<ElfHelper> elfFiles) {
			this.socket = socket;
			this.swoClock = swoClock;
			this.cpuClock = cpuClock;
			this.traceDiv = traceDiv;
			this.elfFiles = elfFiles;
		}
	}

	private final Map<String, SwvSession> fSessions = new ConcurrentHashMap<>();

	/**
	 * Opens the trace session of a debug session on the SWO port of the GDB server.
	 *
	 * @return false when the port cannot be reached
	 */
	public boolean createSession(ILaunchConfiguration config, DsfSession dsfSession, String host, String port,
			int swoClock, int cpuClock, int traceDiv, List<ElfHelper> elfFiles) {
		closeSession(dsfSession);
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), 2000);
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
		fSessions.put(dsfSession.getId(), new SwvSession(socket, swoClock, cpuClock, traceDiv, elfFiles));
		return true;
	}

	public SwvSession getSession(DsfSession dsfSession) {
		return fSessions.get(dsfSession.getId());
	}

	public void closeSession(DsfSession dsfSession) {
		SwvSession session = fSessions.remove(dsfSession.getId());
		if (session != null) {
			try {
				session.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
