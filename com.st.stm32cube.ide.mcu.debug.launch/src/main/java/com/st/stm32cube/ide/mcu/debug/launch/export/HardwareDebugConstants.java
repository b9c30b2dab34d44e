package com.st.stm32cube.ide.mcu.debug.launch.export;

/**
 * Common constants for launch configurations
 *
 */
public interface HardwareDebugConstants {

	/* Debugger ID CDT uses to debug */
	/**
	 * C/C++ Application ID
	 */
	public static final String DEBUGGER_ID = "org.eclipse.cdt.debug.mi.core.CDebuggerNew"; //$NON-NLS-N$

	/* Preferences constants */
	/**
	 * PreferenceStore ID for this debugger
	 */
	public static final String MAIN_PAGE_PREFS_ID = "com.st.stm32cube.ide.mcu.debug.launch.mainpage"; //$NON-NLS-N$

	/**
	 * Attribute to store the format version
	 */
	public static final String ATTR_FORMAT_VERSION = "com.st.stm32cube.ide.mcu.debug.launch.formatVersion"; //$NON-NLS-N$

	/**
	 * Current format version code
	 */
	public static final int CURRENT_FORMAT_VERSION = 2;

	/**
	 * Use remote target
	 */
	public static final String ATTR_USE_REMOTE_TARGET = "com.st.stm32cube.ide.mcu.debug.launch.useRemoteTarget"; //$NON-NLS-N$

	/* Connection Tab (IP Address & Port Number) constants */
	/**
	 * IP address of the gdbserver
	 */
	public static final String ATTR_IP_ADDRESS = "org.eclipse.cdt.debug.gdbjtag.core.ipAddress"; //$NON-NLS-N$
	/**
	 * Use client configuration IP Address.
	 */
	public static final String ATTR_IP_ADDRESS_LOCAL = "com.st.stm32cube.ide.mcu.debug.launch.ip_address_local"; //$NON-NLS-N$
	/**
	 * Port number of the gdbserver
	 */
	public static final String ATTR_PORT_NUMBER = "org.eclipse.cdt.debug.gdbjtag.core.portNumber"; //$NON-NLS-N$
	/**
	 * JTAG device
	 */
	public static final String ATTR_JTAG_DEVICE = "org.eclipse.cdt.debug.gdbjtag.core.jtagDevice"; //$NON-NLS-N$
	/**
	 * Starts the GDB server as part of launch
	 */
	public static final String ATTR_START_SERVER = "com.st.stm32cube.ide.mcu.debug.launch.startServer"; //$NON-NLS-N$
	/**
	 * Server ID to launch
	 */
	public static final String ATTR_SERVER = "com.st.stm32cube.ide.mcu.debug.launch.server"; //$NON-NLS-N$
	/**
	 * Target device for connection
	 */
	public static final String ATTR_TARGET_DEVICE = "com.st.stm32cube.ide.mcu.debug.launch.targetDevice"; //$NON-NLS-N$
	/**
	 * Access-Port ID
	 */
	public static final String ATTR_ACCESS_PORT_ID = "com.st.stm32cube.ide.mcu.debug.launch.access_port_id"; //$NON-NLS-N$

	/* Constants for accessing the GDB Startup tab attributes */

	/**
	 * Default setting for whether to use remote target
	 */
	public static final boolean DEFAULT_USE_REMOTE_TARGET = true;
	/**
	 * Default IP Address
	 */
	public static final String DEFAULT_IP_ADDRESS = "localhost"; //$NON-NLS-N$
	/**
	 * Default port number for communication
	 */
	public static final int DEFAULT_PORT_NUMBER = 10000;
	/**
	 * Default setting for whether to start server
	 */
	public static final boolean DEFAULT_START_SERVER = true;
	/**
	 * Default server
	 */
	public static final String DEFAULT_SERVER = "Generic"; //$NON-NLS-N$
	/**
	 * Default Access-Port ID
	 */
	public static final String DEFAULT_ACCESS_PORT_ID = "0";
	/**
	 * Default setting for whether to do reset
	 */
	public static final boolean DEFAULT_DO_RESET = true;
	/**
	 * Default setting for whether to do halt
	 */
	public static final boolean DEFAULT_DO_HALT = true;
	/**
	 * Default setting for delay
	 */
	public static final int DEFAULT_DELAY = 3;
	/**
	 * Default setting for whether to load image
	 */
	public static final boolean DEFAULT_LOAD_IMAGE = false;
	/**
	 * Default setting for whether to load symbols
	 */
	public static final boolean DEFAULT_LOAD_SYMBOLS = false;
	/**
	 * Default setting for whether to set PC after load
	 */
	public static final boolean DEFAULT_SET_PC_REGISTER = false;
	/**
	 * Default setting for vector table
	 */
	public static final String DEFAULT_VECTOR_TABLE = ""; //$NON-NLS-N$
	/**
	 * Default setting for whether to stop at start
	 */
	public static final boolean DEFAULT_SET_STOP_AT = false;
	/**
	 * Default setting for whether to resume after loading symbols
	 */
	public static final boolean DEFAULT_SET_RESUME = false;
	/**
	 * Default setting for whether to run default commands
	 */
	public static final boolean DEFAULT_USE_DEFAULT_RUN = true;
	/**
	 * Default setting for whether to use verify download
	 */
	public static final boolean DEFAULT_VERIFY_DOWNLOAD = true;
	/**
	 * Default setting for whether to halt on exception
	 */
	public static final boolean DEFAULT_SET_HALT_ON_EXCEPTION = true;
	/**
	 * Default setting for whether to halt on divide by 0
	 */
	public static final boolean DEFAULT_SET_EXCEPTION_ON_DIV_BY_0 = true;
	/**
	 * Default setting for whether to halt on unaligned
	 */
	public static final boolean DEFAULT_SET_EXCEPTION_ON_UNALIGNED = false;
	/**
	 * Value of gdb command for how programmer is connected
	 */
	public static final String REM_COMMAND_VAL_REMOTE = "target remote"; //$NON-NLS-N$
	/**
	 * Value of gdb command for how programmer is connected
	 */
	public static final String REM_COMMAND_VAL_EX_REMOTE = "target extended-remote"; //$NON-NLS-N$
	/**
	 * Default gdb command for how programmer is connected
	 */
	public static final String DEFAULT_REM_COMMAND = REM_COMMAND_VAL_REMOTE;
	/**
	 * Attribute for gdb command for how programmer is connected
	 */
	public static final String ATTR_REM_COMMAND = "com.st.stm32cube.ide.mcu.debug.launch.remoteCommand"; //$NON-NLS-N$
	/**
	 * Attribute for the start address override mode
	 */
	public static final String ATTR_OVERRIDE_START_ADDRESS_MODE = "com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode"; //$NON-NLS-N$
	/**
	 * override start address mode with PC register
	 */
	public static final String OVERRIDE_START_ADDRESS_MODE_PC = "pc"; //$NON-NLS-N$
	/**
	 * override start stack mode with vector table
	 */
	public static final String OVERRIDE_START_ADDRESS_MODE_VECTOR = "vector_table"; //$NON-NLS-N$
	/**
	 * use the default start address mode
	 */
	public static final String OVERRIDE_START_ADDRESS_MODE_DEFAULT = "default"; //$NON-NLS-N$
	/**
	 * default start address mode override
	 */
	public static final String DEFAULT_OVERRIDE_START_ADDRESS_MODE = OVERRIDE_START_ADDRESS_MODE_DEFAULT; //$NON-NLS-N$

	/**
	 * Custom vector table address.
	 */
	public static final String ATTR_VECTOR_TABLE = "com.st.stm32cube.ide.mcu.debug.launch.vector_table"; //$NON-NLS-N$
	/**
	 * The attribute keys below are stored in saved launch configurations. Changing a string means
	 * values already saved under the old key are no longer found.
	 */
	public static final String ATTR_SWV_PORT = "com.st.stm32cube.ide.mcu.debug.launch.swv_port"; //$NON-NLS-N$
	public static final String ATTR_SWV_TRACE_HCLK = "com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk"; //$NON-NLS-N$
	/**
	 * A value of VAL_SWV_TRACE_DIV_AUTO (0) means the divider is chosen automatically rather than
	 * taken literally.
	 */
	public static final String ATTR_SWV_TRACE_DIV = "com.st.stm32cube.ide.mcu.debug.launch.swv_trace_div"; //$NON-NLS-N$
	public static final String ATTR_SWD_MODE = "com.st.stm32cube.ide.mcu.debug.launch.swd_mode"; //$NON-NLS-N$
	public static final String ATTR_SWV_WAIT_FOR_SYNC = "com.st.stm32cube.ide.mcu.debug.launch.swv_wait_for_sync"; //$NON-NLS-N$
	/**
	 * Flag that turns saving of the raw ETM buffer on or off. The target file is kept under a
	 * separate key on the next line.
	 */
	public static final String ATTR_ETM_SAVE_RAW_BUFFER = "com.st.stm32cube.ide.mcu.debug.launch.etm_save_raw_buffer"; //$NON-NLS-N$
	/**
	 * Used together with ATTR_ETM_SAVE_RAW_BUFFER. It holds the file path for the saved buffer.
	 */
	public static final String ATTR_ETM_SAVE_RAW_BUFFER_FILE_PATH = "com.st.stm32cube.ide.mcu.debug.launch.etm_save_raw_buffer_file_path"; //$NON-NLS-N$
	public static final String ATTR_ENABLE_LIVE_EXPR = "com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr"; //$NON-NLS-N$
	public static final String ATTR_VERIFY_FLASH_DOWNLOAD = "com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download"; //$NON-NLS-N$
	/**
	 * DEFAULT_SET_EXCEPTION_ON_DIV_BY_0 is true, so division by zero halts unless the
	 * configuration turns it off.
	 */
	public static final String ATTR_SET_EXCEPTION_ON_DIV_BY_0 = "com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.divby0"; //$NON-NLS-N$
	/**
	 * DEFAULT_SET_EXCEPTION_ON_UNALIGNED is false, so unaligned access does not halt by default.
	 * This is the only one of the three exception settings that defaults to off.
	 */
	public static final String ATTR_SET_EXCEPTION_ON_UNALIGNED = "com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.unaligned"; //$NON-NLS-N$
	/**
	 * DEFAULT_SET_HALT_ON_EXCEPTION is true. These three keys use the startuptab prefix, unlike
	 * the other keys here, and must keep that exact spelling.
	 */
	public static final String ATTR_SET_HALT_ON_EXCEPTION = "com.st.stm32cube.ide.mcu.debug.launch.startuptab.haltonexception"; //$NON-NLS-N$
	/**
	 * enable reading SWV trace data
	 */
	public static final String ATTR_ENABLE_SWV = "com.st.stm32cube.ide.mcu.debug.launch.enable_swv"; //$NON-NLS-N$
	/**
	 * SWV trace clock divider value for automatic selection
	 */
	public static final int VAL_SWV_TRACE_DIV_AUTO = 0;

	/**
	 * The files and symbols to load.
	 */
	public static final String ATTR_LOAD_LIST = "com.st.stm32cube.ide.mcu.debug.launch.loadList"; //$NON-NLS-N$

}
