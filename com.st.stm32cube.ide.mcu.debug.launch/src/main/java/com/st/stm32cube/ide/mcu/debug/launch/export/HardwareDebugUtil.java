package com.st.stm32cube.ide.mcu.debug.launch.export;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;
import com.st.stm32cube.ide.mcu.debug.swv.core.SWVPlugin;
import com.st.stm32cube.ide.mcu.debug.swv.core.SessionManager;
import com.st.stm32cube.ide.mcu.productdb.core.Core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Utility class for SWV and Server management.
 * This class creates the SWV session context and starts the server.
 */
public class HardwareDebugUtil {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Checks against launch config format version, to see if MCU debug launch config is supported
	 *
	 * @param config
	 * @return
	 */
	public static boolean checkConfigSupported(ILaunchConfiguration config) {
		try {
			// A configuration without the attribute counts as version 1. A read failure counts as
			// unsupported.
			int formatVersion = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.formatVersion", 1); //$NON-NLS-1$
			if (formatVersion >= HardwareDebugConstants.CURRENT_FORMAT_VERSION) {
				return true;
			}
		} catch (CoreException e) {
			/* ignore */
		}
		return false;
	}

	/**
	 * The "Generic" default only names the started process. The server itself is resolved from the
	 * attribute with an empty default, and when none is found nothing is started.
	 */
	public static void startServer(ILaunchConfiguration configuration, ILaunch launch) throws CoreException {
		String deviceName = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic"); //$NON-NLS-1$ //$NON-NLS-2$
		// Launch GDB Server
		IMxUGDBServer server = getServer(configuration).orElse(null);
		if( server != null ) {
			List<String> params = server.getServerStartArguments(configuration, launch.getLaunchMode());
			startServer(deviceName, params, launch);
		}
	}

    /**
     * Gets the name of the GDB server (JTAG device) configured in the launch configuration.
     *
     * @return The server name as {@link Optional} of {@link String}, or {@link Optional#empty()} in case of error.
     */
	public static Optional<String> getServerName(ILaunchConfiguration configuration) {
		// A missing attribute gives an Optional holding the empty string. The result is empty only
		// when the read fails.
		try {
			return Optional.of(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", EMPTY_STRING)); //$NON-NLS-1$
		} catch (CoreException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Failed to get server name from configuration"); //$NON-NLS-1$ //$NON-NLS-2$
			return Optional.empty();
		}
	}

    /**
     * Retrieves the configured GDB server.
     *
     * @return The instance of the configured server or {@link Optional#empty()} in case of error.
     */
	public static Optional<IMxUGDBServer> getServer(ILaunchConfiguration configuration) {
		String name = getServerName(configuration).orElse(null);
		if( name != null ) {
			return getServer( name );
		}
		return Optional.empty();
	}

    /**
     * An unknown name, or a contribution whose device is not an IMxUGDBServer, is logged and gives
     * empty.
     */
    public static Optional<IMxUGDBServer> getServer(String deviceName) {
        GDBJtagDeviceContribution contribution = GDBServerContributionFactory.getGDBServerContribution( deviceName );
		if (contribution != null) {
			IGDBJtagDevice device = contribution.getDevice();
			if (device instanceof IMxUGDBServer) {
				return Optional.of((IMxUGDBServer) device);
			}
		}
		MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch", "No such server: " + deviceName); //$NON-NLS-1$ //$NON-NLS-2$
		return Optional.empty();
    }

	/**
	 * launch the named GDB server with the given command line parameters
	 *
	 * @param launch
	 *            the launch the server process is attached to
	 * @throws CoreException
	 */
	public static void startServer(String deviceName, List<String> cmdParams, ILaunch launch) throws CoreException {
		// A missing server is logged and also thrown as a CoreException, unlike
		// startServer(configuration, launch), which skips silently.
		IMxUGDBServer serverToStart = getServer(deviceName).orElse(null);
		if (serverToStart == null) {
			IStatus status = new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
					Messages.HardwareDebugUtil_ERROR_CCppEmbeddedApplication_serverToStartIsNull);
			Activator.log(status);
			throw new CoreException(status);
		}

		boolean launched = false;
		IProcess iProcess = null;
		do {
			try {
				List<String> command = new ArrayList<>();
				String serverExePath = serverToStart.getServerInstallLocation(launch);
				String serverWcDir = serverToStart.getServerWorkingDir(launch);
				Map<String, String> environment = serverToStart.getServerStartEnvironment();

				command.add(serverExePath);
				command.addAll(cmdParams);

				ProcessBuilder pb = new ProcessBuilder(command);
				// The server runs in its own working directory. Its environment entries are added
				// over the inherited environment and replace keys with the same name.
				pb.directory(new File(serverWcDir));
				Map<String, String> processEnvironment = pb.environment();
				processEnvironment.putAll(environment);

				// Launch GDB Server
				Process process = pb.start();
				// Registers the process with the launch under the device name.
				iProcess = DebugPlugin.newProcess(launch, process, deviceName);
				launched = true;
			} catch (Exception e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, //$NON-NLS-1$
						Messages.HardwareDebugUtil_ERROR_launchinGdbServer_sessionTerminated);
				IStatus status = new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
						Messages.HardwareDebugUtil_ERROR_launchinGdbServer_sessionTerminated, e);
				throw new CoreException(status);
			}
		} while (!launched);
		// Verification runs only after the process has been created and registered.
		serverToStart.verifyServer( launch.getLaunchConfiguration(), iProcess );
	}

	/**
	 * Create the SWV session context.
	 *
	 * @throws CoreException
	 */
	public static void createSWVsession(final ILaunchConfiguration config, final DsfSession session,
			final int swoClock, final int cpuClock, int traceDiv)
			throws CoreException {
		try {
			// Collect the ELF files whose symbols are loaded so SWV data can be mapped
			// to them.

			String port = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", "0");
			String host = config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
			LoadListInfo loadListInfo = LoadListInfo.parseLoadListInfo(config.getAttributes()).orElse(null);

			List<ElfHelper> loadedObjs = new ArrayList<>();
			// When a load list exists, only its items marked to load symbols are used. Otherwise
			// the CDT JTAG symbol attributes decide.
			if( loadListInfo != null ) {
				for (LoadListInfo.LoadListItem item : loadListInfo.getInternalItems()) {
					if( item.shouldLoadSymbols()) {
						loadedObjs.add(new ElfHelper(item.getAbsolutePath()));
					}
				}
			} else {
				Map<String, Object> attributes = config.getAttributes();
				boolean setProgramSymbols = CDebugUtils.getAttribute(attributes,
						"org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", true); //$NON-NLS-1$
				if (setProgramSymbols) {
					String symbolsFileName = null;
					// Get the file name for symbols
					DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), session.getId());
					IGDBBackend gdbBackend = tracker.getService(IGDBBackend.class);
					tracker.dispose();
					if (gdbBackend != null) {
						// The project binary is used only when the attribute is present and true.
						// Otherwise the symbol file name attribute is used.
						if (attributes.containsKey("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols") //$NON-NLS-1$
								&& CDebugUtils.getAttribute(attributes,
										"org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true)) { //$NON-NLS-1$
							// Use the project binary
							IPath programFile = gdbBackend.getProgramPath();
							if (programFile != null) {
								symbolsFileName = programFile.toString();
							}
						} else {
							// Load the symbol file specified by the "Symbol File Name".
							symbolsFileName = CDebugUtils.getAttribute(attributes,
									"org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", ""); //$NON-NLS-1$ //$NON-NLS-2$
							// Eclipse string variables in the name are expanded. An empty name
							// means no symbol file is added.
							if (symbolsFileName.length() > 0) {
								symbolsFileName = VariablesPlugin.getDefault().getStringVariableManager()
										.performStringSubstitution(symbolsFileName);
							} else {
								symbolsFileName = null;
							}
						}
						// Now load the symbols
						if (symbolsFileName != null) {
							loadedObjs.add(new ElfHelper(symbolsFileName));
						}
					}
				}
			}

			// Trace div failsafe - must be 1 or greater
			if(traceDiv < 1){
				traceDiv = 128;
				Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
						"Invalid trace div detected in SWV configuration, overriding with " //$NON-NLS-1$
								+ traceDiv));
			}

			SessionManager swvSessionManager = SWVPlugin.getDefault().getSessionManager();
			// A failed session creation does not fail the launch. The warning dialog is opened
			// asynchronously on the UI thread, so this method may run off the UI thread.
			if (!swvSessionManager.createSession(config, session, host, port, swoClock, cpuClock, traceDiv,
					loadedObjs)) {
				ThreadHelper.runInUiThreadAsync(() -> {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),
							Messages.HardwareDebugUtil_WARNING_SwvCreateSessionFailedTitle,
							Messages.HardwareDebugUtil_WARNING_SwvCreateSessionFailed);
				});
			}
			return;
		} catch (Exception e) {
			throw new CoreException(new Status(
					IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
					Messages.HardwareDebugUtil_ERROR_SwvConnectionFailed, e));
		}
	}

	/**
	 * attempts to determine the divisor (or pre-scaler) that can be applied
	 * to cpu_clock to achieve a swo_clock within +/- margin/2 (relative) of the requested swo freq and can be expressed in the
	 * 16 bits of swo_div.
	 *
	 * @param cpu_clock cpu clock in Hz
	 * @param swo_clock requested swo clock in Hz
	 * @param margin relative freq margin within selected pre-scaler
	 *
	 * @return requested pre-scaler (swo_cpv) or -1 if not possible
	 */
	public static int getSwvPreScalerWithinTolerance(int cpu_clock, int swo_clock, double margin){
		// Example: 72000000 Hz CPU and 2000000 Hz SWO give ratio 36, zero error, result 36. With
		// 16000000 and 3000000 the ratio 5.33 rounds to 5, giving 3.2 MHz and a relative error of
		// 0.067; with margin 0.1 that fails the 0.05 limit, so the result is -1. The math is in
		// float, so clocks above 2^24 Hz keep only about 7 significant digits.
		if(swo_clock <= 0 || cpu_clock <= 0 || margin <= 0)
			return -1;

		float swo = swo_clock;
		float cpu = cpu_clock;
		float ratio = cpu / swo;
		// A ratio below 0.5 rounds to 0. The cpu/0 result is then infinite, and the 0 < swo_cpv
		// check rejects it.
		float swo_cpv = Math.round(ratio);		/* swo_cpv is converted to int in API */
		float swo_result = cpu / swo_cpv;
		/* absolute error in Hz */
		float error = Math.abs(swo_result - swo);
		/* relative error */
		error = error / swo;
		/* Return -1 if target SWO freq is outside of relative error margin or if pre-scaler cannot be represented in 16 bits */
		return ((error < margin/2) && (0 < swo_cpv) && (swo_cpv <= (0xFFFF)))?((int)swo_cpv):(-1);
	}
	/**
	 * SWV is supported on Cortex-M3, M4, M7 and M33 cores
	 * @param core
	 * @return true if SWV supported
	 */
	public static boolean isSwvSupported( Core core )
	{
		// A null core, or any core other than the four listed, gives false.
		if( core != null )
		{
			switch (core.getCpuCore()) {
			case Cortex_M3:
			case Cortex_M4:
			case Cortex_M7:
			case Cortex_M33:
				return true;
			default:
				return false;
			}
		}
		return false;
	}
}
