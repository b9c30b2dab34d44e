package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.DebugFeatureEnum;
import com.st.stm32cube.ide.mcu.debug.launch.GDBServerCommandGroup;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.Bundle;

/**
 * Base Class for handling the board configuration, command line, option file
 * and script file that are used in the debug launch of a CDT project.
 *
 * Board and MCU can be generic and have their own configuration requirements which are different
 * from others boards and the user may decide to provide an override for the configuration.
 *
 * The base version is mostly empty and it is up to the board developer to provide a specific class
 * which must derive from this one and can override the API.
 *
 */
public abstract class AbstractDebugHardware extends GenericDevice implements IGDBJtagDevice,IMxUGDBServer {

	///////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////

	private static final String BOARDS_XML = "boards.xml"; //$NON-NLS-1$

	private static final int DEFAULT_PORT_NUMBER = 61234;

	///////////////////////////////////////////////////////////////////////////
	// Flags to define the type of xml tag used to find this board in the boards.xml file
	///////////////////////////////////////////////////////////////////////////

	private enum deviceType{
		BOARD,
		MCU,
		NONE
	}

	///////////////////////////////////////////////////////////////////////////
	// XML related objects
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Parsed boards XML file, read only once and kept in memory.
	 **/
	private XMLMemento boardXMLRoot = null;
	
	/**
	 * The default address
	 */
	protected static final String DEFAULT_IP = "localhost"; //$NON-NLS-1$

    /**
     * Name used when no device matches
     */
    protected static final String NONE = "NONE"; //$NON-NLS-1$

	/**
	 * Empty string
	 */
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * New line
	 */
	protected static final String NEWLINE = ("\n"); //$NON-NLS-1$

	/**
	 * Launch configuration attribute holding the project name
	 */
	protected static final String ORG_ECLIPSE_CDT_LAUNCH_PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

	///////////////////////////////////////////////////////////////////////////
	// class data
	///////////////////////////////////////////////////////////////////////////

	private IDebuggerTab debuggerTab;

	/**
	 *
	 * Called to create the debugger control at the bottom of the configuration
	 *
	 * @param parent - the parent composite
	 *
	 * General implementation just stores the debugger tab.
	 *
	 * Whatever happens on the UI the class must inform the
	 * tab to update the UI through debuggerTab.subPageChanged();
	 */
	@Override
	public void createControl(Composite parent, IDebuggerTab dt) {
		debuggerTab=dt;
	}

	/**
	 * @return the debuggerTab
	 */
	public IDebuggerTab getDebuggerTab() {
		return debuggerTab;
	}

	/**
	 * Get the control for this hardware
	 *
	 * @return debugger control
	 */
	@Override
	abstract public Composite getControl();

	/**
	 * Causes the launch configuration dialog to update its status
	 * through the debugger tab.
	 */
	public void updateLaunchDialog() {
		// This must not run before createControl, because debuggerTab is null until then.
		debuggerTab.subPageChanged();
	}
	
	/**
	 * @return "arm-none-eabi-gdb";
	 */
	@Override
	public String getDefaultGdbClient() {
		return "arm-none-eabi-gdb"; //$NON-NLS-1$
	}

	/**
	 * Not implemented in the general implementation.
	 *
	 * @return the server install location
	 */
	@Override
	public String getServerInstallLocation(ILaunch launch) throws CoreException {
		// Subclasses that start the server must override this and getServerWorkingDir, because the
		// base version always fails.
		throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", "Not implemented")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Not implemented in the general implementation.
	 *
	 * @return the server working dir
	 */
	@Override
	public String getServerWorkingDir(ILaunch launch) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", "Not implemented")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Overridden to require that the user Initiates the server manually
	 *
	 * @return false
	 */
	@Override
	public boolean getAutoStartDefault() {
		// Users start the server themselves unless a subclass returns true.
		return false;
	}

	/**
	 * Called when connection mode is changed.
	 */
	@Override
	public void connectionModeChanged(boolean selection) {
		// no action required
	}

	/**
	 * Given a list of commands to fill, generate the standard commands that are
	 * needed to connect to a local or remote GDB server.
	 *
	 * General implementation creates and returns a target remote command.
	 *
	 * @param ip
	 * @param port
	 * @param commands - will add to this list
	 */
	@Override
	public void doRemote(String ip, int port, Collection<String> commands) {
		// With the defaults this produces "target remote localhost:61234".
		String sCmd = "target remote " + ip + ":" + String.valueOf(port); //$NON-NLS-1$ //$NON-NLS-2$
		addCmd(commands, sCmd);
	}

	/**
	 * Adds pre-script commands if needed
	 *
	 * General implementation does nothing
	 */
	public void getPreScript(ILaunchConfiguration config, Collection<String> commands) {
		return;
	}

	/**
	 * Returns the string representation of the default IP address
	 * @return the default
	 *
	 * General implementation returns "localhost"
	 */
	@Override
	public String getDefaultIpAddress() {
		return DEFAULT_IP;
	}

	/**
	 * Returns the string representation of the default port number
	 * @return the default, "61234"
	 */
	@Override
	public String getDefaultPortNumber() {
		// The port is returned as text because the configuration UI stores it as a string.
		return String.valueOf(DEFAULT_PORT_NUMBER);
	}

	/**
	 * Wraps the file name in double quotes if it contains spaces.
	 *
	 * @param file
	 * @return quoted file name if needed, else the provided file
	 */
	protected String escapeSpaces(String file){

		// Only a literal space triggers quoting. For example, my app.elf becomes "my app.elf".
		// Quotes already inside the name are left as they are.
		if (file.indexOf(' ') >= 0)
			return '"' + file + '"';
		return file;
	}

	/**
	 * Simply adds a string to the command list and makes sure to add the eol to it as required
	 *
	 * @param commands - list to add to
	 * @param cmd - single command to add
	 */
	protected void addCmd(Collection<String> commands, String cmd) {
		// System.lineSeparator is platform dependent, so commands end in CRLF on Windows and LF
		// elsewhere.
		commands.add(cmd + System.lineSeparator());
	}

	/**
	 * Time to wait before connect in seconds
	 *
	 * General implementation returns 0.
	 *
	 * @return time to wait before attempting connection after launching the GDB Server
	 */
	public int getWaitBeforeConnect() {
		return 0;
	}

	/**
	 * Returns the proper error message displayed when connection to the GDB Server fails
	 *
	 * @param exitVal
	 * @return error message
	 *
	 * General implementation returns a string
	 */
	public String getServerErrorMsg(int exitVal) {
		return Messages.AbstractDebugHardware_ERROR_connectionToTargetFailed;
	}

	/**
	 * Build document root object from the xml file in the bundle and save it
	 *
	 * @param bundle
	 * @param path
	 * @return false is no valid xml root object was created that could be used to parse subsequent data
	 */
	private boolean setBoardXML( Bundle bundle, String path){
		// Build document root
		if (null != boardXMLRoot) return true;

		// Open
		IPath ipath = new Path(path);
		// The false argument means the path is used literally, with no $nl$/$os$-style
		// substitution. Any failure to open or parse the file is reported as false rather than
		// thrown.
		try (InputStream is = FileLocator.openStream(bundle, ipath, false);
				InputStreamReader isr = new InputStreamReader(is)) {
			boardXMLRoot = XMLMemento.createReadRoot(isr);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Return a pointer to the XML document that defines all supported boards
	 *
	 * @return the _boardXML
	 */
	protected XMLMemento getBoardXML() {
		return boardXMLRoot;
	}

	/**
	 *  This function returns the options of the flash loader to be used.
	 *
	 * @param bundle
	 * @param projectName
	 *
	 * @return the xml options of the flash loader if any defined for the this particular device
	 *
	 */
	public HashMap<String,String> getDeviceOptions( Bundle bundle, String projectName){

		final String deviceName = "TODO"; //$NON-NLS-1$

		// This stays null only when the XML cannot be loaded, so callers must tell null (no file)
		// apart from an empty map (no match).
		HashMap<String,String> options = null;
		// Build he root
		if ( !setBoardXML(bundle, BOARDS_XML) ) return options;

		// Get the document from an intermediate representation of a parsed xml object in memory
		final XMLMemento xmlRoot = getBoardXML();
		if (xmlRoot == null)	return options;


		// First get name options from the Board
		String name = deviceName;
		IMemento[] elements = xmlRoot.getChildren("Board"); //$NON-NLS-1$
		options = getOptions(elements,name);
		// The lookup order is Board entries, then MCU entries, then the MCU entry named NONE. The
		// first non-empty result is returned.
		if (options.size() <= 0){
			name = deviceName;
			elements = xmlRoot.getChildren("MCU"); //$NON-NLS-1$
			options = getOptions(elements,name);
		}

		if (options.size() <= 0){
			name = NONE;
			elements = xmlRoot.getChildren("MCU"); //$NON-NLS-1$
			options = getOptions(elements,name);
		}
		return options;

	}

	private HashMap<String,String> getOptions( IMemento[] elements, final String name){

		String id;
		String value;
		final HashMap<String,String> options = new HashMap<>();

		for (int i=0; i< elements.length; i++){
			// Only elements whose name equals the requested name or the wildcard "*" are
			// considered. Every element must carry a name attribute, since the result is
			// dereferenced directly.
			if ( !elements[i].getString("name").equals(name) && !elements[i].getString("name").equals("*")) continue; //$NON-NLS-1$ //$NON-NLS-2$
			IMemento[] xmloptions = elements[i].getChildren("Option"); //$NON-NLS-1$
			for (int j=0; j<xmloptions.length; j++){
				id =xmloptions[j].getString("id"); //$NON-NLS-1$
				value = xmloptions[j].getString("value"); //$NON-NLS-1$
				// Options missing either id or value are skipped. When an id repeats, the first
				// value wins and later ones are ignored.
				if (id != null && value != null)
					if(!options.containsKey(id))  options.put(id, value);
			}
			// Only the first matching element in document order counts, so a "*" entry placed
			// before a specific one shadows it.
			return options; // Only the first matching element is used
		}

		// An empty map, never null, means no element matched, and the caller uses that to fall
		// through to the next lookup.
		return options;

	}


	/**
	 * From the boards.xml file build GDB script
	 *
	 * @param bundle
	 * @param projectName
	 *
	 * @return the GDB script, empty if none
	 */
	public String getDeviceGDBScript(Bundle bundle, String projectName)  {

		// Build he root
		if ( !setBoardXML(bundle, BOARDS_XML) ) return EMPTY_STRING;

		// Get the document from an intermediate representation of a parsed xml object in memory
		final XMLMemento xmlRoot = getBoardXML();
		if (xmlRoot == null)	return EMPTY_STRING;

		// First get script from Board
		IMemento[] nodes = xmlRoot.getChildren("Board"); //$NON-NLS-1$
		String script = getGDBScript(nodes,projectName, deviceType.BOARD);
		if (EMPTY_STRING.equals(script)){
			// if not we get the script for MCU
			nodes = xmlRoot.getChildren("MCU"); //$NON-NLS-1$
			script = getGDBScript(nodes,projectName, deviceType.MCU);
		}
		if (EMPTY_STRING.equals(script)){
			// no script for MCU? get the default script
			nodes = xmlRoot.getChildren("Fallback"); //$NON-NLS-1$
			script = getGDBScript(nodes,projectName, deviceType.NONE);
		}
		return script;

	}

	/**
	 * This returns a fixed script: reset through the server monitor, load the image, stop once at
	 * main, then continue. The last line has no trailing newline.
	 */
	private String getGDBScript(IMemento[] nodes, String projectName, deviceType type){

		// Default GDB script, the nodes are not used
		return "monitor reset\n"+ //$NON-NLS-1$
				"load\n"+ //$NON-NLS-1$
				"tbreak main\n"+ //$NON-NLS-1$
				"continue";//$NON-NLS-1$
	}

	@Override
	public String getServerPersistentArg(){
		return EMPTY_STRING;
	}

	@Override
	public boolean generateServerStartFiles(ILaunchConfiguration configuration) {
		return true;
	}


	/**
	 * Get one section of a script whose sections are separated by #sec_name# markers
	 *
	 *
	 * @param section
	 * @param cmdFile
	 * @return section if valid else empty string
	 */
	public static String getScriptSection(String cmdFile, int section) {

		String str = EMPTY_STRING;
		// Text before the first #sec_<letters># marker is section 0. For example,
		// "a#sec_init#b#sec_run#c" gives sections 0="a", 1="b", 2="c". A leading marker makes
		// section 0 empty, and split drops trailing empty sections.
		String[] sections = cmdFile.split("#sec_[a-zA-Z]+#"); //$NON-NLS-1$

		// A negative or too-large index yields the empty string instead of throwing.
		if(section>=0 && section < sections.length)
			str = sections[section].trim();

		return str;
	}

	/**
	 * Get name of the currently selected project
	 *
	 * @param configuration
	 * @return projectName
	 */
	protected String getProjectName(ILaunchConfiguration configuration) {

		String projectName = EMPTY_STRING;
		try {
			// An unset attribute and an unreadable configuration both give the empty string.
			projectName = configuration.getAttribute(ORG_ECLIPSE_CDT_LAUNCH_PROJECT_ATTR, EMPTY_STRING);
		} catch (CoreException e) {
			return EMPTY_STRING;
		}
		return projectName;
	}

	/**
	 * Checks if the given feature is supported by the debugger
	 *
	 * @param feature the selected feature
	 * @return true if supported
	 */
	@Override
	public boolean isDebugFeatureSupported(DebugFeatureEnum feature) {
		// default do not support any debug feature
		return false;
	}


	/**
	 * Fill the list of GDB actions to be done before launching the GDB-Server application
	 *
	 * This implementation does nothing
	 *
	 * @param configuration the launch configuration to be used
	 * @param commandGroups the list of command already built, to append the commands needed for the selected features
	 */
	@Override
	public void doSetInitCommands(ILaunchConfiguration configuration,List<GDBServerCommandGroup> commandGroups) throws CoreException{
		//Do nothing
	}

	/**
	 * Fill the list of GDB actions to be done after the device is halted at main for the selected features
	 *
	 * This implementation does nothing
	 *
	 * @param configuration the launch configuration to be used
	 * @param commandGroups the list of command already built, to append the commands needed for the selected features
	 *
	 */
	@Override
	public void doSetDebugCommands(ILaunchConfiguration configuration,List<GDBServerCommandGroup> commandGroups) throws CoreException {
		//Do nothing

	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config) throws CoreException {
		// The default implementation does nothing
		return true;
	}

	@Override
	public void verifyServer(ILaunchConfiguration config, IProcess iProcess) throws CoreException {
		// Sleep for for a little while before connect
		try { Thread.sleep(this.getWaitBeforeConnect()*1000); } catch (InterruptedException e) {/* Nothing*/}

		// Check to see if gdb-server started up ok
		if (iProcess.isTerminated()) {
			int exitVal = iProcess.getExitValue();

			// The exit code is passed to getServerErrorMsg so that subclasses can map it to a
			// probe-specific message.
			String errMsg = getServerErrorMsg(exitVal);
			throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", errMsg)); //$NON-NLS-1$
		}

	}

	@Override
	public Optional<String> getConfigurationErrorMsg() {
		// Default implementation returns no error
		return Optional.empty();
	}
	
	/**
	 * Get the device or the board identifier
	 *
	 * @param config the current run configuration
	 * @return the device or board name
	 */
	protected String getDeviceParam(ILaunchConfiguration config){
		String deviceParam = EMPTY_STRING;

		// get current project
		IConfiguration buildConfig = MCUDebugPlugin.getConfigFromDebugLaunch(config);

		// try to get the board Id;
		Board board;
		try {
			board = TargetHelper.getBoard(buildConfig);
			// For a generic board the board name carries no device identity, so the MCU name is
			// used instead.
			if(board.isGeneric())
				{
				// generic device selected
				// trying to get the MCU id
				Mcu mcuDevice = TargetHelper.getMcu(buildConfig);
				deviceParam = mcuDevice.getName();
				}
			else {
				// board is selected
				deviceParam = board.getName();
			}
		} catch (CoreException | BuildException e) {
			// board not found, fall back to the MCU
			Mcu mcuDevice;
			try {
				mcuDevice = TargetHelper.getMcu(buildConfig);
				deviceParam = mcuDevice.getName();
			} catch (CoreException e1) {
				// mcu not found
				return EMPTY_STRING;
			}
		}
		return deviceParam;
	}

	@Override
	public void createSWVsession(ILaunchConfiguration config, IGDBControl commandControl, DsfSession session, RequestMonitor requestMonitor) throws CoreException {
		// With the defaults, 72000000 Hz divided by 72 gives a 1000000 Hz SWO clock.
		String hclkAttr = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk", "72000000"); //$NON-NLS-1$ //$NON-NLS-2$
		String trcDivAttr = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_div", "72");//$NON-NLS-1$ //$NON-NLS-2$

		try {
			int cpuClock = Integer.parseInt(hclkAttr);
			int traceDiv = Integer.parseInt(trcDivAttr);

			// The auto divider value has to be rejected before the division below, since it is not
			// a real divisor.
			if(traceDiv==HardwareDebugConstants.VAL_SWV_TRACE_DIV_AUTO) {
				//auto is not supported by this probe
				throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", "Auto is not supported by this probe")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			int swoClock = cpuClock/traceDiv;

			HardwareDebugUtil.createSWVsession(config,session,swoClock,cpuClock,traceDiv);
		} catch (NumberFormatException e){
			// Non-numeric clock or divider attributes surface as a CoreException, so the launch
			// reports the failure instead of crashing.
			throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", "Bad value in configuration" + e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}


	/**
	 * Resize the scrolled composite that holds the composite that contains all the components
	 * of the tabs
	 *
	 * Should be called after changing the controls on the page to adapt to the size
	 * of the new content
	 */
	public void resizeScrolledComposite() {
		// Like updateLaunchDialog, this needs createControl to have stored the tab first.
		getDebuggerTab().resizeScrolledComposite();
	}

	@Override
	public void doOnApply(ILaunchConfigurationWorkingCopy configuraiton) {
		//Do nothing
	}

}
