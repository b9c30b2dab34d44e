package com.st.stm32cube.ide.mcu.debug.swv.core;

/** The SWV (serial wire viewer) plug-in and its trace session manager. */
public class SWVPlugin {

	/**
	 * Created eagerly, so exactly one SessionManager and one session-ended listener exist.
	 */
	private static final SWVPlugin INSTANCE = new SWVPlugin();

	private final SessionManager fSessionManager = new SessionManager();

	public static SWVPlugin getDefault() {
		return INSTANCE;
	}

	public SessionManager getSessionManager() {
		return fSessionManager;
	}
}
