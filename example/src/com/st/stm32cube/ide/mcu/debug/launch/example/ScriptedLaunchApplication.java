/*
 * Runs a launch configuration from the command line as an Eclipse application, with the workbench
 * up. start creates the display and the workbench. postStartup starts a thread that calls run and
 * then closes the workbench, which makes createAndRunWorkbench return so that start can return
 * fExitCode. run hooks a command listener into every ICommandControl service registered during the
 * launch, recording each command sent to GDB. A display filter prints and closes each JFace dialog
 * shell when it activates, so no dialog waits for input.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandListener;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;

/**
 * Starts the workbench, launches a launch configuration (a name, or a .launch file in a project folder that is
 * imported first) in run or debug mode, prints the GDB server command line and the commands GDB received, then
 * exits: 0 when the launch ran, 1 when it was refused, 2 when it failed. Dialogs are printed and closed.
 */
public class ScriptedLaunchApplication implements IApplication {

	/**
	 * Starts at 2, so an exit before run sets it reports failure. It is volatile because run
	 * writes it on its own thread while start reads it on the UI thread.
	 */
	private volatile int fExitCode = 2;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The program arguments are the configuration name or .launch path, then an optional mode.
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		if (args.length < 1) {
			System.err.println("Usage: -application com.st.stm32cube.ide.mcu.debug.launch.example.scriptedLaunch <configuration name | file.launch> [run|debug]"); //$NON-NLS-1$
			return 2;
		}
		// Any second argument is passed on as the mode; without one, debug mode is used.
		String mode = args.length > 1 ? args[1] : ILaunchManager.DEBUG_MODE;
		Display display = PlatformUI.createDisplay();
		display.addFilter(SWT.Activate, e -> {
			// Only shells whose data is a JFace Dialog are closed; other shells, such as the
			// workbench window, stay open.
			if (e.widget instanceof Shell && ((Shell) e.widget).getData() instanceof org.eclipse.jface.dialogs.Dialog) {
				Shell shell = (Shell) e.widget;
				System.out.println("Dialog: " + shell.getText() + ": " + texts(shell)); //$NON-NLS-1$ //$NON-NLS-2$
				// The close is posted with asyncExec so it runs after the activation event has
				// been handled.
				display.asyncExec(shell::close);
			}
		});
		// Blocks on the UI thread until the workbench closes.
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.debug.ui.DebugPerspective"; //$NON-NLS-1$
			}

			@Override
			public void postStartup() {
				// The launch runs off the UI thread because run sleeps and launches synchronously.
				// On the UI thread that would stop event handling, including the dialog filter.
				new Thread(() -> {
					run(args[0], mode);
					// Workbench calls must run on the UI thread, so the close is posted with
					// asyncExec.
					display.asyncExec(() -> PlatformUI.getWorkbench().close());
				}, "Scripted launch").start(); //$NON-NLS-1$
			}
		});
		// The workbench has closed, and fExitCode holds the value run set before it requested the
		// close.
		display.dispose();
		return fExitCode;
	}

	private static String texts(Control control) {
		// Collects Label texts depth first, each followed by a space. Other controls add no text
		// of their own, but their children are searched. For example, labels "A" and "B" give "A B
		// ".
		StringBuilder sb = new StringBuilder(control instanceof Label ? ((Label) control).getText() + " " : ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				sb.append(texts(child));
			}
		}
		return sb.toString();
	}

	private void run(String name, String mode) {
		// Synchronized because commandSent runs on the services' thread while this thread prints
		// the list.
		List<String> commands = Collections.synchronizedList(new ArrayList<>());
		ICommandListener listener = new ICommandListener() {
			@Override
			public void commandQueued(ICommandToken token) {
			}

			@Override
			public void commandSent(ICommandToken token) {
				commands.add(token.getCommand().toString());
			}

			@Override
			public void commandRemoved(ICommandToken token) {
			}

			@Override
			public void commandDone(ICommandToken token, ICommandResult result) {
			}
		};
		BundleContext context = FrameworkUtil.getBundle(ScriptedLaunchApplication.class).getBundleContext();
		// Fires for each ICommandControl registered after the listener is added, which includes
		// the one belonging to the launch started below.
		org.osgi.framework.ServiceListener registration = event -> {
			if (event.getType() == ServiceEvent.REGISTERED) {
				((ICommandControl) context.getService(event.getServiceReference())).addCommandListener(listener);
			}
		};
		try {
			// Registered before launching so that the new session's command control registration
			// is not missed.
			context.addServiceListener(registration, "(objectClass=" + ICommandControl.class.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			ILaunchConfiguration config = find(name);
			System.out.println("Launching " + config.getName() + " in " + mode + " mode"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The third argument asks for a build before the launch.
			ILaunch launch = config.launch(mode, new NullProgressMonitor(), true);
			// A result that is not a GdbLaunch, or one with no service factory, counts as refused
			// and exits with 1.
			if (!(launch instanceof GdbLaunch) || ((GdbLaunch) launch).getServiceFactory() == null) {
				System.out.println("The launch was refused"); //$NON-NLS-1$
				fExitCode = 1;
				return;
			}
			// Waits one second before reading the processes and the recorded commands; the list is
			// printed as it stands at that point.
			Thread.sleep(1000);
			IMxUGDBServer server = HardwareDebugUtil.getServer(config).orElse(null);
			if (server != null) {
				// The command line is rebuilt from the server's own methods, not read from the
				// running process.
				System.out.println("GDB server command line: " + server.getServerInstallLocation(launch) + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ String.join(" ", server.getServerStartArguments(config, mode))); //$NON-NLS-1$
			}
			for (IProcess process : launch.getProcesses()) {
				System.out.println("GDB server process: " + process.getLabel() + (process.isTerminated() ? " (ended)" : " (running)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			System.out.println("Commands received by GDB:"); //$NON-NLS-1$
			synchronized (commands) {
				commands.forEach(c -> System.out.println("  " + c)); //$NON-NLS-1$
			}
			// Ends the launch before exit so that its processes do not outlive the application.
			if (launch.canTerminate()) {
				launch.terminate();
			}
			fExitCode = 0;
		} catch (Exception e) {
			// Any exception, including an unknown name from find, is printed and exits with 2.
			System.out.println("The launch failed: " + e.getMessage()); //$NON-NLS-1$
			fExitCode = 2;
		} finally {
			// Removes the listener on every path, including the early return for a refused launch.
			context.removeServiceListener(registration);
		}
	}

	/** The configuration of that name, or of that .launch file (its project folder is imported first). */
	private static ILaunchConfiguration find(String name) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		File file = new File(name);
		// The text is treated as a file only if it ends in .launch and exists; otherwise it is a
		// configuration name.
		if (name.endsWith(".launch") && file.isFile()) { //$NON-NLS-1$
			File folder = file.getAbsoluteFile().getParentFile();
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// Requires a .project file in the same folder as the .launch file, and takes the
			// project name from it.
			IProjectDescription description = workspace.loadProjectDescription(new Path(new File(folder, ".project").getPath())); //$NON-NLS-1$
			IProject project = workspace.getRoot().getProject(description.getName());
			// An existing project of that name is reused as it is, even if its location differs.
			if (!project.exists()) {
				description.setLocation(new Path(folder.getPath()));
				project.create(description, null);
			}
			project.open(null);
			// The configuration is read from the file of that name at the project's root.
			return manager.getLaunchConfiguration(project.getFile(file.getName()));
		}
		// The first configuration whose name matches exactly is returned.
		for (ILaunchConfiguration config : manager.getLaunchConfigurations()) {
			if (config.getName().equals(name)) {
				return config;
			}
		}
		throw new IllegalArgumentException("No launch configuration " + name); //$NON-NLS-1$
	}

	@Override
	public void stop() {
		// the workbench closes when the launch is over
	}
}
