package com.st.stm32cube.ide.mcu.analytics.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * STAND-IN for the STM32CubeIDE analytics service (see README): it keeps the registered values per project
 * and sends nothing anywhere, nothing leaves this machine.
 */
public class MCUAnalytics {

	/**
	 * Only accessed in synchronized methods, because HashMap is not thread-safe.
	 */
	private static final Map<String, Map<String, String>> DATA = new HashMap<>();

	public static synchronized void registerData(IProject project, String key, String value) {
		// A null project is filed under one shared key. A repeated key replaces the earlier value.
		DATA.computeIfAbsent(project == null ? "" : project.getName(), p -> new HashMap<>()).put(key, value); //$NON-NLS-1$
	}

	/** Nothing is sent: the kept values stay here. */
	public static synchronized void sendAnalyticsData() {
		// stand-in: no analytics service is contacted
	}

}
