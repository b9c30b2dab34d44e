/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.debug.gdbjtag.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContributionFactory;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.FinalLaunchSequence;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IPath;

/** The final launch sequence of a hardware (JTAG) debug: the JTAG device of the configuration writes the commands. */
public class GDBJtagDSFFinalLaunchSequence extends FinalLaunchSequence {
	private static final String PREFIX = "org.eclipse.cdt.debug.gdbjtag.core."; //$NON-NLS-1$
	private IGDBJtagDevice fDevice;

	public GDBJtagDSFFinalLaunchSequence(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
		super(session, attributes, rm);
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		if (GROUP_TOP_LEVEL.equals(group)) {
			List<String> order = new ArrayList<>(Arrays.asList(super.getExecutionOrder(group)));
			order.add(order.indexOf("stepDataModelInitializationComplete"), "GROUP_JTAG"); //$NON-NLS-1$ //$NON-NLS-2$
			return order.toArray(new String[order.size()]);
		}
		if ("GROUP_JTAG".equals(group)) { //$NON-NLS-1$
			return new String[] { "stepRetrieveJTAGDevice", "stepLoadSymbols", "stepConnectToTarget", "stepResetBoard", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"stepHaltBoard", "stepUserInitCommands", "stepLoadImage", "stepStartTrackingBreakpoints", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"stepSetProgramCounter", "stepStopScript", "stepResumeScript", "stepUserDebugCommands" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return super.getExecutionOrder(group);
	}

	private boolean is(String attribute, boolean defaultValue) {
		return CDebugUtils.getAttribute(getAttributes(), PREFIX + attribute, defaultValue);
	}

	private String get(String attribute, String defaultValue) {
		return CDebugUtils.getAttribute(getAttributes(), PREFIX + attribute, defaultValue);
	}

	private String programOr(String useProjectBinary, String fileAttribute) {
		if (is(useProjectBinary, true)) {
			IPath program = getTracker().getService(IGDBBackend.class).getProgramPath();
			return program == null ? "" : program.toOSString(); //$NON-NLS-1$
		}
		return get(fileAttribute, ""); //$NON-NLS-1$
	}

	private void sendLines(String text, RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		for (String line : text.split("\\r?\\n")) { //$NON-NLS-1$
			if (!line.trim().isEmpty()) {
				commands.add(line);
			}
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepRetrieveJTAGDevice(RequestMonitor rm) {
		String name = get("jtagDevice", ""); //$NON-NLS-1$ //$NON-NLS-2$
		for (GDBJtagDeviceContribution contribution : GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution()) {
			if (contribution.getDeviceName().equals(name)) {
				fDevice = contribution.getDevice();
			}
		}
		// When no contributed device has the configured name, this stub falls back to a
		// GenericDevice and the launch goes on; real CDT instead ends this step with an error
		// status saying it cannot get the JTAG device.
		if (fDevice == null) {
			fDevice = new GenericDevice();
		}
		rm.done();
	}

	@Execute
	public void stepLoadSymbols(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("loadSymbols", false)) { //$NON-NLS-1$
			fDevice.doLoadSymbol(programOr("useProjBinaryForSymbols", "symbolsFileName"), get("symbolsOffset", ""), commands); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepConnectToTarget(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("useRemoteTarget", true)) { //$NON-NLS-1$
			int port = CDebugUtils.getAttribute(getAttributes(), PREFIX + "portNumber", Integer.parseInt(fDevice.getDefaultPortNumber())); //$NON-NLS-1$
			fDevice.doRemote(get("ipAddress", fDevice.getDefaultIpAddress()), port, commands); //$NON-NLS-1$
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepResetBoard(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("doReset", false)) { //$NON-NLS-1$
			fDevice.doReset(commands);
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepHaltBoard(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("doHalt", false)) { //$NON-NLS-1$
			fDevice.doHalt(commands);
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepUserInitCommands(RequestMonitor rm) {
		sendLines(get("initCommands", ""), rm); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Execute
	public void stepLoadImage(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("loadImage", false)) { //$NON-NLS-1$
			fDevice.doLoadImage(programOr("useProjBinaryForImage", "imageFileName"), get("imageOffset", ""), commands); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepStartTrackingBreakpoints(RequestMonitor rm) {
		// This stub only ends the step, so breakpoints are never tracked here; real CDT's step
		// starts the breakpoints manager tracking breakpoints for the process.
		rm.done();
	}

	@Execute
	public void stepSetProgramCounter(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("setPcRegister", false)) { //$NON-NLS-1$
			fDevice.doSetPC(get("pcRegister", ""), commands); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepStopScript(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("setStopAt", false)) { //$NON-NLS-1$
			fDevice.doStopAt(get("stopAt", "main"), commands); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepResumeScript(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();
		if (is("setResume", false)) { //$NON-NLS-1$
			fDevice.doContinue(commands);
		}
		sendCommands(commands, rm);
	}

	@Execute
	public void stepUserDebugCommands(RequestMonitor rm) {
		sendLines(get("runCommands", ""), rm); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
