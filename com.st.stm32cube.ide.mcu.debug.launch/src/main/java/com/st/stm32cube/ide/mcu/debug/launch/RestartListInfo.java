/*
 * Keeps the restart strategies to apply before a launch and stores them as JSON in a launch
 * configuration attribute. The attribute name is not fixed: the launch's GDB server supplies it,
 * so each server type can keep its own list. parseRestartListInfo reads that attribute and decodes
 * it with Gson.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class RestartListInfo {

	/**
	 * Gson writes this list under the key fItems; the constructor replaces it with the caller's
	 * list as it is, without copying.
	 */
	private ArrayList<RestartStrategy>fItems = new ArrayList<>();
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	public RestartListInfo(ArrayList<RestartStrategy> items) {
		this.fItems = items;
	}

	public ArrayList<RestartStrategy> getInternalItems() {
		return fItems;
	}
	
	public String asJSON() {	
		return new Gson().toJson(this);	
	}
	
	public static Optional<RestartListInfo> parseRestartListInfo(ILaunchConfiguration launch)
			throws CoreException {
		
		// A failure to read the attributes is passed to the caller as a CoreException.
		Map<String, Object> attributes = launch.getAttributes();
		
		String restartListJson = CDebugUtils.getAttribute(attributes, getRestartConfsAttributeName(launch), EMPTY_STRING);

		if (restartListJson == null || restartListJson.isEmpty()) {
			return Optional.empty();
		}
		
		// Bad JSON is logged with its text and gives an empty Optional instead of an exception.
		try {
			RestartListInfo info = new Gson().fromJson(restartListJson, RestartListInfo.class);
			return Optional.ofNullable(info);
		} catch( JsonSyntaxException e ) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Failed to parse restart list information: "+restartListJson);
		}
		
		return Optional.empty();
	}

	public static String getRestartConfsAttributeName(ILaunchConfiguration launch) {
		// ask the gdb server of the launch configuration for the attribute that holds
		// the list of launch configurations to restart
		IMxUGDBServer server = HardwareDebugUtil.getServer(launch).orElse(null);
		// When the configuration has no GDB server, EMPTY_STRING is returned as the attribute
		// name.
		return server != null ? server.getRestartConfigurationsAttributName() : EMPTY_STRING;
	}

}
