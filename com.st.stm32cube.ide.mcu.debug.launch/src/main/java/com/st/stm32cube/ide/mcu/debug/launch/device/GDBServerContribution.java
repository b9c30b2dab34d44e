package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The GDBServerContribution class declares a generic GDBServer API
 */
public class GDBServerContribution {

	/**
	 * The GDB Server name to display
	 */
	private String serverName;
	
	/**
	 * The GDB server ID
	 */
	private String serverId;
	
	/**
	 * The GDB Server Class Implementation name
	 */
	private String serverClassName;

	/**
	 * The GDBServer Class Implementation
	 */
	private AbstractDebugHardware server;
	
	/**
	 * The GDB Server Class Implementation Bundle name
	 */
	private String  serverClassBundleName;

	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverId the serverId to set
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * @return the serverId
	 */
	public String getServerId() {
		return serverId;
	}

	/**
	 * @param serverClassName the serverClassName to set
	 */
	public void setServerClassName(String serverClassName) {
		this.serverClassName = serverClassName;
	}

	/**
	 * @return the serverClassName
	 */
	public String getServerClassName() {
		return serverClassName;
	}

	/**
	 * @param serverClassBundleName the serverClassBundleName to set
	 */
	public void setServerClassBundleName(String serverClassBundleName) {
		this.serverClassBundleName = serverClassBundleName;
	}

	/**
	 * @return the serverClassBundleName
	 */
	public String getServerClassBundleName() {
		return serverClassBundleName;
	}
	
	/**
	 * @return the GDBServer
	 * 
	 * @throws NullPointerException if the GDB Server class cannot be instantiated
	 */
	public AbstractDebugHardware getServer() throws NullPointerException {
		// The server is created on the first call and cached, so later calls return the same
		// instance. A failed attempt leaves it null, and the next call tries again.
		if (server == null) {
			try {
				// The class is loaded through the named bundle's class loader, so the bundle name
				// and class name must both be set before the first call. The class needs an
				// accessible no-argument constructor and must extend AbstractDebugHardware.
				server = (AbstractDebugHardware) Platform.getBundle(serverClassBundleName)
				.loadClass(serverClassName).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				Activator.log(new Status(IStatus.ERROR, Activator.getUniqueIdentifier(),
						120, "Error instantiating "+getServerClassName()+" class", e));
				// The error is logged with code 120, then reported as a NullPointerException with
				// no cause attached, so the reason is only in the log.
				throw new NullPointerException();
			}
		}

		return server;
	}	
	

}
