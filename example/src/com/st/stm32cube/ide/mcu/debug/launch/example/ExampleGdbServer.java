/*
 * Provides a GDB server contribution built on AbstractDebugHardware. It supplies the server's
 * widgets for the debugger tab, stores their values in launch attributes, and turns those
 * attributes into the server command line and GDB reset commands at launch. The reset behaviour is
 * looked up by ATTR_RESET among the three strategies of getResetStrategies, and the first strategy
 * takes its monitor commands from section 0 of the device GDB script. The tab must call
 * createControl before initializeFrom and performApply, which use the widgets created there.
 * doOnApply follows performApply and writes a default restart list when none is stored.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.DebugFeatureEnum;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware;
import com.st.stm32cube.ide.mcu.debug.launch.device.ClockSettingsWidget;
import com.st.stm32cube.ide.mcu.debug.launch.device.ResetStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.ui.BreakCrossTriggeringMatrix;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The example's GDB server, as another plug-in contributes one: its program is the server stand-in of stubs/,
 * its arguments, port, reset strategy and restart list come from the launch configuration.
 */
public class ExampleGdbServer extends AbstractDebugHardware {

	public static final String NAME = "Example GDB server"; //$NON-NLS-1$
	public static final String ATTR_ARGS = "com.st.stm32cube.ide.mcu.debug.launch.example.serverArgs"; //$NON-NLS-1$
	public static final String ATTR_RESET = "com.st.stm32cube.ide.mcu.debug.launch.example.resetMode"; //$NON-NLS-1$
	public static final String ATTR_RESTART_LIST = "com.st.stm32cube.ide.mcu.debug.launch.example.restartList"; //$NON-NLS-1$
	public static final String ATTR_CROSS_TRIGGER = "com.st.stm32cube.ide.mcu.debug.launch.example.crossTrigger"; //$NON-NLS-1$
	/**
	 * Core names for the cross-trigger matrix. Their count sizes the matrix, and their indices are
	 * the digits stored in ATTR_CROSS_TRIGGER.
	 */
	private static final String[] CORES = { "CM7", "CM4" }; //$NON-NLS-1$ //$NON-NLS-2$

	private Composite fControl;
	private Text fArgs;
	private Combo fReset;
	private Button fSwv;
	private ClockSettingsWidget fClocks;
	private BreakCrossTriggeringMatrix fMatrix;

	/** Path of an executable stand-in of stubs/ (bin/gdb, bin/gdbserver); also the variable ${standin:name}. */
	public static class StandIn implements IDynamicVariableResolver {
		@Override
		public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
			// The variable's argument is the file name, so ${standin:gdb} resolves to the absolute
			// path of bin/gdb.
			return path(argument);
		}

		public static String path(String name) throws CoreException {
			try {
				// FileLocator.toFileURL gives a local file for the bundle entry. If the
				// cdt.standin bundle is absent, getBundle returns null, and the
				// NullPointerException that follows is caught below and rethrown as a
				// CoreException naming the file.
				File file = new File(FileLocator.toFileURL(Platform.getBundle("cdt.standin").getEntry("bin/" + name)).getPath()); //$NON-NLS-1$ //$NON-NLS-2$
				// Sets the execute permission so that the path can be started as a process.
				file.setExecutable(true);
				return file.getAbsolutePath();
			} catch (IOException | NullPointerException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch.example", "No stand-in " + name, e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** The reset strategies: the system reset sends the monitor commands of the device script of boards.xml. */
	public List<ResetStrategy> getResetStrategies(String projectName) {
		// Keeps only lines that start with "monitor" after trimming. For example, a section
		// "monitor reset\nset var x = 1" gives ["monitor reset"].
		List<String> scriptReset = new ArrayList<>();
		for (String line : getScriptSection(getDeviceGDBScript(bundle(), projectName), 0).split("\n")) { //$NON-NLS-1$
			if (line.trim().startsWith("monitor")) { //$NON-NLS-1$
				scriptReset.add(line.trim());
			}
		}
		// Order matters: getResetStrategy falls back to index 0, and the reset combo lists the
		// display names in this order.
		return Arrays.asList(new ResetStrategy("Software system reset", "system_reset", scriptReset), //$NON-NLS-1$ //$NON-NLS-2$
				new ResetStrategy("Hardware reset", "hardware_reset", Arrays.asList("monitor reset hardware"), Arrays.asList("--hardware-reset")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new ResetStrategy("None", "no_reset")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Bundle bundle() {
		return FrameworkUtil.getBundle(ExampleGdbServer.class);
	}

	private ResetStrategy getResetStrategy(ILaunchConfiguration config) throws CoreException {
		List<ResetStrategy> strategies = getResetStrategies(getProjectName(config));
		// When find returns null because the stored value matches no strategy's attribute, the
		// first strategy is used. The default "system_reset" is the value setDefaults writes.
		ResetStrategy strategy = ResetStrategy.find(config.getAttribute(ATTR_RESET, "system_reset"), strategies, //$NON-NLS-1$
				ResetStrategy.ResetStrategySearchKey.ATTRIBUTE);
		return strategy != null ? strategy : strategies.get(0);
	}

	@Override
	public void createControl(Composite parent, IDebuggerTab debuggerTab) {
		super.createControl(parent, debuggerTab);
		fControl = new Composite(parent, SWT.NONE);
		fControl.setLayout(new GridLayout(2, false));
		fControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(fControl, SWT.NONE).setText("Server arguments:"); //$NON-NLS-1$
		fArgs = new Text(fControl, SWT.BORDER);
		fArgs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fArgs.addModifyListener(e -> updateLaunchDialog());
		new Label(fControl, SWT.NONE).setText("Reset behaviour:"); //$NON-NLS-1$
		fReset = new Combo(fControl, SWT.READ_ONLY);
		// Strategies are listed with an empty project name. performApply matches display names
		// against the same call, which keeps the combo and the stored attribute consistent.
		getResetStrategies("").forEach(s -> fReset.add(s.getDisplayName())); //$NON-NLS-1$
		fReset.addModifyListener(e -> updateLaunchDialog());
		fSwv = new Button(fControl, SWT.CHECK);
		fSwv.setText("Enable SWV"); //$NON-NLS-1$
		fSwv.addListener(SWT.Selection, e -> {
			// Clock settings are editable only while SWV is on; initializeFrom applies the same
			// rule after loading.
			fClocks.setEnabled(fSwv.getSelection());
			updateLaunchDialog();
		});
		fClocks = new ClockSettingsWidget(fControl, SWT.NONE, false, new String[] { "2000", "1000", "500" }, 0.03, debuggerTab); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Starts with a fresh configuration sized to CORES; initializeFrom replaces it with the
		// stored links.
		createMatrix(new BreakCrossTriggeringMatrix.BctmConfiguration(CORES.length));
	}

	private void createMatrix(BreakCrossTriggeringMatrix.BctmConfiguration configuration) {
		// The matrix is rebuilt rather than updated. The old widget is disposed, a new one is
		// created at the end of fControl with its own listener, and layout places it.
		if (fMatrix != null) {
			fMatrix.dispose();
		}
		fMatrix = new BreakCrossTriggeringMatrix(fControl, CORES.length, CORES, configuration);
		fMatrix.addBctmListener((src, dst, stop, conf) -> updateLaunchDialog());
		fControl.layout();
	}

	@Override
	public Composite getControl() {
		return fControl;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fArgs.setText(configuration.getAttribute(ATTR_ARGS, "")); //$NON-NLS-1$
			// Shows the strategy that the attribute selects, or the first strategy when it matches
			// none.
			fReset.setText(getResetStrategy(configuration).getDisplayName());
			fSwv.setSelection(configuration.getAttribute(HardwareDebugConstants.ATTR_ENABLE_SWV, false));
			fClocks.setCoreClock(configuration.getAttribute(HardwareDebugConstants.ATTR_SWV_TRACE_HCLK, "16000000")); //$NON-NLS-1$
			fClocks.setClockPrescaler(configuration.getAttribute(HardwareDebugConstants.ATTR_SWV_TRACE_DIV, "16")); //$NON-NLS-1$
			fClocks.setEnabled(fSwv.getSelection());
			BreakCrossTriggeringMatrix.BctmConfiguration matrix = new BreakCrossTriggeringMatrix.BctmConfiguration(CORES.length);
			// Each link has the form "i>j" written by performApply. Characters 0 and 2 are read as
			// digits, so "0>1" sets breakMatrix[0][1]. This reading holds for single-digit
			// indices, which the two cores give.
			for (String link : configuration.getAttribute(ATTR_CROSS_TRIGGER, Collections.emptyList())) {
				matrix.breakMatrix[link.charAt(0) - '0'][link.charAt(2) - '0'] = true;
			}
			createMatrix(matrix);
		} catch (CoreException e) {
			// When called from ExampleDebuggerTab.initializeFrom, the gate is already off, and
			// that method turns it on again after the elements load.
			getDebuggerTab().setPerformPageUpdate(false);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ATTR_ARGS, fArgs.getText().trim());
		// A combo text that matches no display name leaves ATTR_RESET unchanged.
		getResetStrategies("").stream().filter(s -> s.getDisplayName().equals(fReset.getText())).findFirst() //$NON-NLS-1$
				.ifPresent(s -> configuration.setAttribute(ATTR_RESET, s.getLaunchAttribute()));
		configuration.setAttribute(HardwareDebugConstants.ATTR_ENABLE_SWV, fSwv.getSelection());
		configuration.setAttribute(HardwareDebugConstants.ATTR_SWV_TRACE_HCLK, fClocks.getCoreClock());
		configuration.setAttribute(HardwareDebugConstants.ATTR_SWV_TRACE_DIV, fClocks.getClockPrescaler());
		List<String> links = new ArrayList<>();
		// Both loops use matrix.length, so the matrix is read as square. A link from core 1 to
		// core 0 is written as "1>0".
		boolean[][] matrix = fMatrix.getConfiguration().breakMatrix;
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix.length; j++) {
				if (matrix[i][j]) {
					links.add(i + ">" + j); //$NON-NLS-1$
				}
			}
		}
		// The list is always written, so with no box set an empty list replaces any earlier links.
		configuration.setAttribute(ATTR_CROSS_TRIGGER, links);
	}

	/** Writes the default restart list when the configuration has none. */
	@Override
	public void doOnApply(ILaunchConfigurationWorkingCopy configuration) {
		try {
			// Reads the stored attribute, not a widget, so an existing list is kept. Only a
			// missing or empty value gets the default.
			if (configuration.getAttribute(ATTR_RESTART_LIST, "").isEmpty()) { //$NON-NLS-1$
				List<ResetStrategy> strategies = getResetStrategies(getProjectName(configuration));
				// The default restart names the reset strategy that performApply has just written
				// to this working copy.
				RestartStrategy restart = new RestartStrategy("Default restart", false, getResetStrategy(configuration).getDisplayName(), strategies); //$NON-NLS-1$
				configuration.setAttribute(ATTR_RESTART_LIST, new RestartListInfo(new ArrayList<>(Arrays.asList(restart))).asJSON());
			}
		} catch (CoreException e) {
			// the list is written on the next apply
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The port comes from getDefaultPortNumber and must parse as an int. The GDB path is the
		// ${standin:gdb} variable, resolved through StandIn.
		configuration.setAttribute(ATTR_RESET, "system_reset"); //$NON-NLS-1$
		configuration.setAttribute(HardwareDebugConstants.ATTR_PORT_NUMBER, Integer.parseInt(getDefaultPortNumber()));
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "${standin:gdb}"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean getAutoStartDefault() {
		return true;
	}

	@Override
	public List<String> getServerStartArguments(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Builds the arguments in this order: "--port" and the number, "--device=" when the
		// configuration names a device, one "--id=value" per device option in HashMap order, the
		// reset strategy's options, then the user's arguments. For example, port 61234 and device
		// X with arguments " -v  -q" give --port 61234 --device=X, any options, -v, -q.
		List<String> args = new ArrayList<>();
		args.add("--port"); //$NON-NLS-1$
		args.add(Integer.toString(configuration.getAttribute(HardwareDebugConstants.ATTR_PORT_NUMBER, Integer.parseInt(getDefaultPortNumber()))));
		String device = getDeviceParam(configuration);
		if (!device.isEmpty()) {
			args.add("--device=" + device); //$NON-NLS-1$
		}
		HashMap<String, String> options = getDeviceOptions(bundle(), getProjectName(configuration));
		if (options != null) {
			options.forEach((id, value) -> args.add("--" + id + "=" + value)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		args.addAll(getResetStrategy(configuration).getCmdOptions());
		// Splits the trimmed text on runs of whitespace. An empty text gives one empty string,
		// which the check below drops.
		for (String arg : configuration.getAttribute(ATTR_ARGS, "").trim().split("\\s+")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!arg.isEmpty()) {
				args.add(arg);
			}
		}
		return args;
	}

	@Override
	public String getServerInstallLocation(ILaunch launch) throws CoreException {
		return StandIn.path("gdbserver"); //$NON-NLS-1$
	}

	@Override
	public String getServerWorkingDir(ILaunch launch) throws CoreException {
		IProject project = MCUDebugPlugin.getProject(launch.getLaunchConfiguration());
		// Falls back to the JVM temporary directory when the launch has no project or the project
		// has no location.
		return project != null && project.getLocation() != null ? project.getLocation().toOSString() : System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
	}

	@Override
	public Map<String, String> getServerStartEnvironment() {
		return new HashMap<>();
	}

	@Override
	public void doReset(ILaunchConfiguration configuration, Collection<String> commands) throws CoreException {
		// Appends the selected strategy's GDB commands to the caller's collection. For the system
		// reset, these are the monitor lines of the device script.
		getResetStrategy(configuration).getGDBCommands().forEach(c -> addCmd(commands, c));
	}

	@Override
	public void doRestartInit(ILaunchConfiguration configuration) throws CoreException {
		// the example probe needs no initialization after a reset
	}

	@Override
	public boolean isDebugTargetSupported(String coreName, String coreType) {
		// Accepts any core name with the Cortex-M prefix; the core type is not used.
		return coreName != null && coreName.startsWith("Cortex-M"); //$NON-NLS-1$
	}

	@Override
	public boolean isDebugFeatureSupported(DebugFeatureEnum feature) {
		return feature == DebugFeatureEnum.SWV;
	}

	@Override
	public void doSystemResetAndHalt(Collection<String> commands) {
		addCmd(commands, "monitor reset halt"); //$NON-NLS-1$
	}

	@Override
	public void logAnalytics(ILaunchConfiguration configuration) {
		try {
			// Records the stored reset attribute, not the combo text, with "system_reset" when
			// none is stored.
			MCUAnalytics.registerData(MCUDebugPlugin.getProject(configuration), "CubeIDE_exampleResetMode", //$NON-NLS-1$
					configuration.getAttribute(ATTR_RESET, "system_reset")); //$NON-NLS-1$
		} catch (CoreException e) {
			// nothing to register
		}
	}

	@Override
	public String getRestartConfigurationsAttributName() {
		return ATTR_RESTART_LIST;
	}
}
