package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryCommandControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The STM32 steps of the final launch sequences and of the restart sequence. Each step works on the launch
 * configuration, its GDB server ({@link HardwareDebugUtil#getServer(ILaunchConfiguration)}) and the GDB command
 * control of the session, and ends its request monitor, with an error status when it fails.
 */
public class LaunchSequenceUtil {

	private static final String ATTR_NON_STOP = "org.eclipse.cdt.dsf.gdb.NON_STOP"; //$NON-NLS-1$
	private static final String DEMCR = "0xE000EDFC"; //$NON-NLS-1$
	private static final String CCR = "0xE000ED14"; //$NON-NLS-1$

	/**
	 * An action ends the monitor itself on success; withServer ends it only when no server is
	 * found or the action throws.
	 */
	private interface ServerAction {
		void run(IMxUGDBServer server, ILaunchConfiguration config) throws Exception;
	}

	private static <V> V getService(GdbLaunch launch, Class<V> type) {
		// The tracker is disposed at once. The returned service may be null when the session does
		// not have it.
		DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), launch.getSession().getId());
		V service = tracker.getService(type);
		tracker.dispose();
		return service;
	}

	/**
	 * Ends the monitor, so callers must return right after and not call done again.
	 */
	private static void fail(RequestMonitor rm, String message, Throwable e) {
		rm.setStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, message, e));
		rm.done();
	}

	/** Runs an action of the configured server, ending the monitor with its failure. */
	private static void withServer(RequestMonitor rm, GdbLaunch launch, ServerAction action) {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		// A missing server fails the step with the configured server name, or an empty name when
		// none is set.
		IMxUGDBServer server = HardwareDebugUtil.getServer(config).orElse(null);
		if (server == null) {
			fail(rm, Messages.DSFDelegate_stm32CortexMCCPPApplication + ": no GDB server " + HardwareDebugUtil.getServerName(config).orElse(""), null); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		try {
			action.run(server, config);
		} catch (Exception e) {
			// An exception without a message falls back to toString, so the status text is never
			// null.
			fail(rm, e.getMessage() != null ? e.getMessage() : e.toString(), e);
		}
	}

	private static boolean isServerStarted(ILaunchConfiguration config) throws CoreException {
		// When the launch does not start the server, start files and server start are skipped. The
		// other steps still use the server to build their commands.
		return config.getAttribute(HardwareDebugConstants.ATTR_START_SERVER, HardwareDebugConstants.DEFAULT_START_SERVER);
	}

	private static List<GDBServerCommandGroup> group(String name, List<String> commands) {
		GDBServerCommandGroup group = new GDBServerCommandGroup(name);
		// Each command is trimmed before addCommand appends the line separator.
		commands.forEach(c -> group.addCommand(c.trim()));
		List<GDBServerCommandGroup> groups = new ArrayList<>();
		groups.add(group);
		return groups;
	}

	private static String hex(Integer address) {
		// Example: 0x08000000 gives "0x08000000", 255 gives "0x000000ff". Null gives an empty
		// string, so callers trim the trailing space it leaves.
		return address == null ? "" : String.format("0x%08x", address); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ------------------------------------------------------------------------
	// > TOP LEVEL STEPS
	// ------------------------------------------------------------------------

	/** Runs every contributed pre-launch that supports the configuration, in order. */
	public static void stepPreLaunch(RequestMonitor rm, GdbLaunch launch) {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		try {
			// The first exception stops the remaining pre-launches and fails the step.
			for (IPreLaunch preLaunch : DebugLaunchRegistry.getInstance().getOrderedPreLaunches()) {
				if (preLaunch.isLaunchConfigurationSupported(config)) {
					preLaunch.execute(config);
				}
			}
		} catch (Exception e) {
			fail(rm, "Pre-launch failed: " + e.getMessage(), e); //$NON-NLS-1$
			return;
		}
		rm.done();
	}

	public static void stepGenerateGDBServerStartFiles(RequestMonitor rm, GdbLaunch launch) {
		withServer(rm, launch, (server, config) -> {
			if (isServerStarted(config) && !server.generateServerStartFiles(config)) {
				fail(rm, "Failed to generate the GDB server start files", null); //$NON-NLS-1$
			} else {
				rm.done();
			}
		});
	}

	public static void stepStartGDBServer(RequestMonitor rm, GdbLaunch launch) {
		withServer(rm, launch, (server, config) -> {
			if (isServerStarted(config)) {
				HardwareDebugUtil.startServer(config, launch);
			}
			rm.done();
		});
	}

	/** Sets the non-stop mode of GDB as the configuration asks. */
	public static void stepSetNonStop(RequestMonitor rm, GdbLaunch launch) {
		boolean nonStop = CDebugUtils.getAttribute(attributes(launch), ATTR_NON_STOP, false);
		// Sends "-gdb-set non-stop on" or "off". A missing attribute or an unreadable
		// configuration means off.
		sendCommandGroups(rm, group("Non-stop", List.of("-gdb-set non-stop " + (nonStop ? "on" : "off"))), launch, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				launch.getSession().getExecutor());
	}

	private static Map<String, Object> attributes(GdbLaunch launch) {
		try {
			return launch.getLaunchConfiguration().getAttributes();
		} catch (CoreException e) {
			// An unreadable configuration gives an empty map, so every attribute falls back to its
			// default.
			return Collections.emptyMap();
		}
	}

	// ------------------------------------------------------------------------
	// > JTAG STEPS
	// ------------------------------------------------------------------------

	/** Fails the launch when the server tells that the device cannot be debugged as configured (protected). */
	public static void stepValidateJEP(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor) {
		withServer(rm, launch, (server, config) -> {
			// Any message from the server fails the launch with that message as the status text.
			String error = server.getConfigurationErrorMsg().orElse(null);
			if (error != null) {
				fail(rm, error, null);
			} else {
				rm.done();
			}
		});
	}

	public static void stepResetBoard(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		withServer(rm, launch, (server, config) -> {
			List<String> commands = new ArrayList<>();
			// The server fills the reset commands. An empty list ends the step without sending
			// anything.
			server.doReset(config, commands);
			sendCommandGroups(rm, group("Reset", commands), launch, executor); //$NON-NLS-1$
		});
	}

	public static void stepRestartInit(RequestMonitor rm, GdbLaunch launch) {
		withServer(rm, launch, (server, config) -> {
			server.doRestartInit(config);
			rm.done();
		});
	}

	public static void stepPreInitCommands(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		withServer(rm, launch, (server, config) -> {
			List<GDBServerCommandGroup> groups = new ArrayList<>();
			server.doSetInitCommands(config, groups);
			sendCommandGroups(rm, groups, launch, executor);
		});
	}

	public static void stepPreDebugCommands(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		withServer(rm, launch, (server, config) -> {
			List<GDBServerCommandGroup> groups = new ArrayList<>();
			server.doSetDebugCommands(config, groups);
			sendCommandGroups(rm, groups, launch, executor);
		});
	}

	/** The symbol commands of the load list: the primary item first, then the additional ones. */
	private static List<String> symbolCommands(LoadListInfo loadList, IGDBJtagDevice device) {
		List<String> commands = new ArrayList<>();
		LoadListInfo.LoadListItem primary = loadList.getPrimaryItem().orElse(null);
		// Only the primary item goes through the device's doLoadSymbol; additional items always
		// use add-symbol-file with a quoted path. Example: "/a/b.elf" at 0x08010000 gives
		// add-symbol-file "/a/b.elf" 0x08010000.
		if (primary != null && primary.shouldLoadSymbols()) {
			device.doLoadSymbol(primary.getAbsolutePath(), hex(primary.getSymbolAddress()), commands);
		}
		for (LoadListInfo.LoadListItem item : loadList.getAdditionalItems()) {
			if (item.shouldLoadSymbols()) {
				commands.add(("add-symbol-file \"" + item.getAbsolutePath() + "\" " + hex(item.getSymbolAddress())).trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return commands;
	}

	/**
	 * Loads the symbols of the load list.
	 *
	 * @return false when there is no load list, so that the CDT step runs instead
	 */
	public static boolean stepLoadSymbols(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		LoadListInfo loadList = LoadListInfo.parseLoadListInfo(attributes).orElse(null);
		if (loadList == null) {
			// The monitor is not touched here; the caller runs the CDT step, which must end it.
			return false;
		}
		withServer(rm, launch, (server, config) -> sendCommandGroups(rm,
				group("Symbols", symbolCommands(loadList, (IGDBJtagDevice) server)), launch, executor)); //$NON-NLS-1$
		return true;
	}

	/**
	 * Downloads the images of the load list at their addresses, then verifies the download when asked; nothing
	 * is downloaded when a contributed pre-launch loads the image itself.
	 *
	 * @return false when there is no load list, so that the CDT step runs instead
	 */
	public static boolean stepLoadImage(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		LoadListInfo loadList = LoadListInfo.parseLoadListInfo(attributes).orElse(null);
		if (loadList == null) {
			return false;
		}
		withServer(rm, launch, (server, config) -> {
			for (IPreLaunch preLaunch : DebugLaunchRegistry.getInstance().getOrderedPreLaunches()) {
				// One delegating pre-launch is enough to skip the whole download, including its
				// verification.
				if (preLaunch.isLaunchConfigurationSupported(config) && preLaunch.isDelegatedLoadImage(config)) {
					rm.done();
					return;
				}
			}
			List<String> commands = new ArrayList<>();
			// Only internal items are downloaded here; additional items are used for symbols only.
			for (LoadListInfo.LoadListItem item : loadList.getInternalItems()) {
				if (item.shouldDownload()) {
					((IGDBJtagDevice) server).doLoadImage(item.getAbsolutePath(), hex(item.getDownloadAddress()), commands);
				}
			}
			// compare-sections is appended only after at least one download, so an empty download
			// sends nothing.
			if (!commands.isEmpty() && CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_VERIFY_FLASH_DOWNLOAD,
					HardwareDebugConstants.DEFAULT_VERIFY_DOWNLOAD)) {
				commands.add("compare-sections"); //$NON-NLS-1$
			}
			sendCommandGroups(rm, group("Download", commands), launch, executor); //$NON-NLS-1$
		});
		return true;
	}

	/**
	 * Sets the program counter: the CDT step by default, the given address ("pc") or the reset vector and stack
	 * pointer of the given vector table ("vector_table").
	 */
	public static void stepSetProgramCounter(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor,
			Consumer<RequestMonitor> defaultStep) {
		Map<String, Object> attributes = attributes(launch);
		String mode = CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_OVERRIDE_START_ADDRESS_MODE,
				HardwareDebugConstants.DEFAULT_OVERRIDE_START_ADDRESS_MODE);
		String address = CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_VECTOR_TABLE,
				HardwareDebugConstants.DEFAULT_VECTOR_TABLE).trim();
		List<String> commands = new ArrayList<>();
		if (HardwareDebugConstants.OVERRIDE_START_ADDRESS_MODE_PC.equals(mode)) {
			commands.add("set $pc = " + address); //$NON-NLS-1$
		} else if (HardwareDebugConstants.OVERRIDE_START_ADDRESS_MODE_VECTOR.equals(mode)) {
			// Stack pointer from the first word of the table, reset address from the second.
			// Example with 0x08000000: $sp from 0x08000000, $pc from 0x08000004.
			commands.add("set $sp = *(unsigned int*)" + address); //$NON-NLS-1$
			commands.add("set $pc = *(unsigned int*)(" + address + " + 4)"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Any other mode runs the CDT step, which then owns the monitor.
			defaultStep.accept(rm);
			return;
		}
		sendCommandGroups(rm, group("Program counter", commands), launch, executor); //$NON-NLS-1$
	}

	/** The last step of a Run launch: the program runs, then the debug session ends. */
	public static void stepHandleRunMode(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		// A failed continue reaches rm through the parent link, and no termination is scheduled.
		sendCommandGroups(new RequestMonitor(executor, rm) {
			@Override
			protected void handleSuccess() {
				// The step ends at once, while terminate runs in a background job at least 500 ms
				// later, off the session executor.
				new Job("Terminate " + launch.getLaunchConfiguration().getName()) { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							launch.terminate();
						} catch (DebugException e) {
							return e.getStatus();
						}
						return Status.OK_STATUS;
					}
				}.schedule(500);
				rm.done();
			}
		}, group("Run", List.of("-exec-continue")), launch, executor); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Sets up the exception traps of the startup tab: halt on the fault exceptions (DEMCR vector catch), trap
	 * divide by zero and unaligned accesses (CCR).
	 */
	public static void stepSetupExceptions(GdbLaunch launch) {
		Map<String, Object> attributes = attributes(launch);
		List<String> commands = new ArrayList<>();
		// Each flag sets or clears its bits with a read-modify-write, so the register's other bits
		// keep their value. Example: trap(CCR, 0x10, false) gives "set *(unsigned int*)0xE000ED14
		// &= ~0x10".
		commands.add(trap(DEMCR, 0x7F0, CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_SET_HALT_ON_EXCEPTION,
				HardwareDebugConstants.DEFAULT_SET_HALT_ON_EXCEPTION)));
		commands.add(trap(CCR, 0x10, CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_SET_EXCEPTION_ON_DIV_BY_0,
				HardwareDebugConstants.DEFAULT_SET_EXCEPTION_ON_DIV_BY_0)));
		commands.add(trap(CCR, 0x08, CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_SET_EXCEPTION_ON_UNALIGNED,
				HardwareDebugConstants.DEFAULT_SET_EXCEPTION_ON_UNALIGNED)));
		DsfExecutor executor = launch.getSession().getExecutor();
		// Runs on the session executor with a parentless monitor. No one receives the result, and
		// the caller does not wait for it.
		executor.execute(() -> sendCommandGroups(new RequestMonitor(executor, null), group("Exceptions", commands), launch, executor)); //$NON-NLS-1$
	}

	private static String trap(String register, int bits, boolean on) {
		return String.format(on ? "set *(unsigned int*)%s |= 0x%x" : "set *(unsigned int*)%s &= ~0x%x", register, bits); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Opens the SWV session when SWV is enabled and the server supports it; a failure is a warning. */
	public static void stepStartSwvSession(RequestMonitor rm, GdbLaunch launch) {
		withServer(rm, launch, (server, config) -> {
			if (config.getAttribute(HardwareDebugConstants.ATTR_ENABLE_SWV, false)
					&& server.isDebugFeatureSupported(DebugFeatureEnum.SWV)) {
				try {
					server.createSWVsession(config, getService(launch, IGDBControl.class), launch.getSession(), rm);
				} catch (CoreException e) {
					// Failing to open SWV is only logged and shown as a warning; the launch goes
					// on.
					MCULoggerPlugin.logException(Activator.PLUGIN_ID, e, Messages.DSFFinalLaunchSequence_ERROR_failedToStartSwvSession);
					ThreadHelper.runInUiThreadAsync(() -> MessageDialog.openWarning(Display.getDefault().getActiveShell(),
							Messages.DSFDelegate_stm32CortexMCCPPApplication,
							Messages.DSFFinalLaunchSequence_ERROR_failedToStartSwvSession + "\n" + e.getMessage())); //$NON-NLS-1$
				}
			}
			rm.done();
		});
	}

	/** Connects the secondary GDB (live expressions) to the GDB server, when the session has one. */
	public static void stepConnectToSecondaryGDB(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		sendToSecondaryGDB(rm, launch, executor, (server, commands) -> {
			// The default port string is parsed even when the attribute is set. A non-numeric
			// default throws, and withServer fails the step.
			int port = CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_PORT_NUMBER,
					Integer.parseInt(server.getDefaultPortNumber()));
			((IGDBJtagDevice) server).doRemote(CDebugUtils.getAttribute(attributes, HardwareDebugConstants.ATTR_IP_ADDRESS,
					server.getDefaultIpAddress()), port, commands);
		});
	}

	/** Loads the symbols of the debugged program into the secondary GDB, when the session has one. */
	public static void stepLoadSecondaryGDBSymbols(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, Map<String, Object> attributes) {
		sendToSecondaryGDB(rm, launch, executor, (server, commands) -> {
			LoadListInfo loadList = LoadListInfo.parseLoadListInfo(attributes).orElse(null);
			if (loadList != null) {
				commands.addAll(symbolCommands(loadList, (IGDBJtagDevice) server));
			} else {
				// Without a load list the backend's program is loaded with no address.
				IPath program = getService(launch, IGDBBackend.class).getProgramPath();
				((IGDBJtagDevice) server).doLoadSymbol(program.toOSString(), "", commands); //$NON-NLS-1$
			}
		});
	}

	private interface SecondaryCommands {
		void add(IMxUGDBServer server, List<String> commands);
	}

	/** Sends the commands written for the server to the secondary GDB, when the session has one. */
	private static void sendToSecondaryGDB(RequestMonitor rm, GdbLaunch launch, DsfExecutor executor, SecondaryCommands secondaryCommands) {
		ISecondaryCommandControl secondary = getService(launch, ISecondaryCommandControl.class);
		// A session without a secondary command control has no live data, so the step succeeds
		// without sending anything.
		if (secondary == null) {
			rm.done();
			return;
		}
		withServer(rm, launch, (server, config) -> {
			List<String> commands = new ArrayList<>();
			secondaryCommands.add(server, commands);
			sendCommands(secondary, commands, new RequestMonitor(executor, rm) {
				@Override
				protected void handleFailure() {
					// Failures are reported as a live data adapter error. Success ends rm through
					// the parent link.
					rm.setStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID,
							Messages.DSFFinalLaunchSequence_ERROR_failedToStartLiveDataAdapter + ": " + getStatus().getMessage())); //$NON-NLS-1$
					rm.done();
				}
			});
		});
	}

	// ------------------------------------------------------------------------
	// > COMMANDS
	// ------------------------------------------------------------------------

	/**
	 * Sends each command of each group, in order, on the GDB command control of the launch's session. A failure is
	 * set on the monitor, which is not ended: the restart sequence gives its monitor to several steps, and the
	 * restart ends it.
	 */
	public static void executeCommandGroups(RequestMonitor rm, List<GDBServerCommandGroup> commandGroups, GdbLaunch launch,
			DsfExecutor executor) {
		// The inner monitor has no parent. A failure is copied to rm, but rm is never ended here.
		sendCommandGroups(new RequestMonitor(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleFailure() {
				rm.setStatus(getStatus());
			}
		}, commandGroups, launch, executor);
	}

	/** Sends each command of each group, in order, on the GDB command control of the launch's session; then ends the monitor. */
	private static void sendCommandGroups(RequestMonitor rm, List<GDBServerCommandGroup> commandGroups, GdbLaunch launch,
			DsfExecutor executor) {
		List<String> commands = new ArrayList<>();
		// Groups are flattened in order into one list; group names are never sent.
		for (GDBServerCommandGroup group : commandGroups) {
			commands.addAll(group.getCommands());
		}
		IGDBControl control = getService(launch, IGDBControl.class);
		if (control == null) {
			rm.setStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "No GDB command control in session " + launch.getSession().getId())); //$NON-NLS-1$
			rm.done();
			return;
		}
		// With ImmediateExecutor, completion runs on the thread that finishes the last command.
		sendCommands(control, commands, new RequestMonitor(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleCompleted() {
				if (!isSuccess()) {
					rm.setStatus(getStatus());
				}
				rm.done();
			}
		});
	}

	/** Queues the non blank commands in order; the monitor ends when the last is done, with the first error. */
	private static void sendCommands(IMICommandControl control, List<String> commands, RequestMonitor rm) {
		List<String> lines = new ArrayList<>();
		// Each command is trimmed and blanks are dropped, which also strips the separator added by
		// GDBServerCommandGroup.
		commands.stream().map(String::trim).filter(c -> !c.isEmpty()).forEach(lines::add);
		if (lines.isEmpty()) {
			rm.done();
			return;
		}
		// All commands are queued at once. The counter ends rm when the last completion arrives,
		// whatever order they complete in.
		AtomicInteger pending = new AtomicInteger(lines.size());
		for (String line : lines) {
			control.queueCommand(new CLICommand<MIInfo>(control.getContext(), line),
					new DataRequestMonitor<MIInfo>(ImmediateExecutor.getInstance(), null) {
						@Override
						protected void handleCompleted() {
							// Only the first failure is kept, prefixed with its command line.
							// Later commands are still awaited before rm ends.
							if (!isSuccess() && rm.getStatus().isOK()) {
								rm.setStatus(new Status(IStatus.ERROR, Activator.PLUGIN_ID, line + ": " + getStatus().getMessage())); //$NON-NLS-1$
							}
							if (pending.decrementAndGet() == 0) {
								rm.done();
							}
						}
					});
		}
	}
}
