/*
 * Sets up and tears down the shared state of the launch tests. The constructor resets Target,
 * creates or reopens the sample project, hooks an OSGi service listener that adds a recording
 * ICommandListener to every command control registered afterwards, and installs a display filter
 * that records and answers JFace dialogs as their shells activate. Launches run on other threads
 * while tests read the results, hence the synchronized lists and volatile answer fields. close
 * undoes this in turn: it removes the listener and filter, terminates and removes every launch,
 * deletes local configurations and resets Target again. Static helpers cover projects, DSF service
 * lookup, reflection, UI-thread execution and polling.
 */
package com.st.stm32cube.ide.mcu.debug.launch.tests;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandListener;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

import cdt.standin.Target;

/**
 * The world of a test: the example's sample project in the workspace, a launch configuration of the STM32 type
 * made from sample.launch, the GDB commands every command control of a session received, the titles of the
 * dialogs that were opened (each is answered by closing it, or with the given button).
 */
public class Fixture implements AutoCloseable {
	/**
	 * Appended from command-control threads in the order commands are sent; iterate only inside
	 * synchronized (commands), as since does.
	 */
	public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Each entry is the dialog title, ": ", then the texts of all its labels.
	 */
	public final List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
	/** The button that answers the dialogs (its text), or null to close them. */
	public volatile String dialogAnswer;
	/**
	 * Dialogs whose title equals this are neither recorded nor answered; with the default "",
	 * untitled dialogs are left open.
	 */
	public volatile String keepOpen = "";
	public final IProject project;
	/**
	 * The context of this test bundle, used to watch service registrations.
	 */
	private final BundleContext context = FrameworkUtil.getBundle(Fixture.class).getBundleContext();
	private final ServiceListener registration;
	private final org.eclipse.swt.widgets.Listener closer;

	public Fixture() throws Exception {
		Target.reset();
		project = project("sample", "com.st.stm32cube.ide.mcu.MCUProjectNature");
		ICommandListener listener = recorder(commands);
		// Only REGISTERED events are handled, so command controls registered before this
		// constructor ran are never hooked; commandsOf covers a session that already exists.
		registration = event -> {
			if (event.getType() == ServiceEvent.REGISTERED) {
				((ICommandControl) context.getService(event.getServiceReference())).addCommandListener(listener);
			}
		};
		// LDAP filter matching services registered under either command-control interface.
		context.addServiceListener(registration, "(|(objectClass=" + ICommandControl.class.getName()
				+ ")(objectClass=com.st.stm32cube.ide.mcu.debug.launch.livedata.ISecondaryCommandControl))");
		closer = e -> {
			if (!(e.widget instanceof Shell)) {
				return;
			}
			Shell shell = (Shell) e.widget;
			// JFace windows store themselves as their shell's data, which singles out dialogs from
			// other shells.
			if (shell.getData() instanceof org.eclipse.jface.dialogs.Dialog && !shell.getText().equals(keepOpen)) {
				dialogs.add(shell.getText() + ": " + texts(shell));
				// Deferred to a later pass of the event loop, so the dialog is answered after its
				// activation event, while its own loop is running.
				Display.getDefault().asyncExec(() -> {
					if (!shell.isDisposed() && dialogAnswer != null) {
						// The button's Selection listeners act as if it was pressed; the button
						// may close the shell itself, hence the second disposed check.
						findButton(shell, dialogAnswer).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					}
					if (!shell.isDisposed()) {
						// Closing with no answer set is how a question is left unanswered.
						shell.close();
					}
				});
			}
		};
		// Display filters must be changed on the UI thread; syncExec waits until the filter is in
		// place, so no dialog of the test is missed.
		Display.getDefault().syncExec(() -> Display.getDefault().addFilter(SWT.Activate, closer));
	}

	/**
	 * Only commandSent records, so the list is in sending order and commands removed before being
	 * sent never appear.
	 */
	private static ICommandListener recorder(List<String> commands) {
		return new ICommandListener() {
			public void commandQueued(ICommandToken token) {
			}

			public void commandSent(ICommandToken token) {
				commands.add(token.getCommand().toString());
			}

			public void commandRemoved(ICommandToken token) {
			}

			public void commandDone(ICommandToken token, ICommandResult result) {
			}
		};
	}

	/** The GDB commands the command control of one session receives from now on. */
	public static List<String> commandsOf(GdbLaunch launch) {
		// A list separate from the fixture's, filled only from this call on and only by this
		// session's ICommandControl.
		List<String> commands = Collections.synchronizedList(new ArrayList<>());
		service(launch, ICommandControl.class).addCommandListener(recorder(commands));
		return commands;
	}

	/**
	 * Label texts in child order, each followed by a space, with nested composites expanded where
	 * they occur.
	 */
	private static String texts(org.eclipse.swt.widgets.Composite composite) {
		StringBuilder sb = new StringBuilder();
		for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Label) {
				sb.append(((org.eclipse.swt.widgets.Label) child).getText()).append(' ');
			} else if (child instanceof org.eclipse.swt.widgets.Composite) {
				sb.append(texts((org.eclipse.swt.widgets.Composite) child));
			}
		}
		return sb.toString();
	}

	private static org.eclipse.swt.widgets.Button findButton(org.eclipse.swt.widgets.Composite composite, String text) {
		for (org.eclipse.swt.widgets.Control child : composite.getChildren()) {
			// '&' mnemonic markers are stripped first, so "&Proceed" matches "Proceed"; the first
			// match in a depth-first search wins, null when none matches.
			if (child instanceof org.eclipse.swt.widgets.Button && ((org.eclipse.swt.widgets.Button) child).getText().replace("&", "").equals(text)) {
				return (org.eclipse.swt.widgets.Button) child;
			} else if (child instanceof org.eclipse.swt.widgets.Composite) {
				org.eclipse.swt.widgets.Button found = findButton((org.eclipse.swt.widgets.Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A project made of the files of the example's sample project, with these natures. */
	public static IProject project(String name, String... natures) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// An existing project is reused as it is; the natures and files are only applied when it
		// is first created.
		if (!project.exists()) {
			java.nio.file.Path dir = java.nio.file.Files.createTempDirectory(name);
			Bundle example = Platform.getBundle("com.st.stm32cube.ide.mcu.debug.launch.example");
			// Only these four files are copied, so any other path in a load list is missing from
			// the project.
			for (String file : new String[] { ".cproject", "sample.launch", "Debug/sample.elf", "Debug/extra.elf" }) {
				java.nio.file.Files.createDirectories(dir.resolve(file).getParent());
				try (InputStream in = example.getEntry("sample/" + file).openStream()) {
					java.nio.file.Files.copy(in, dir.resolve(file));
				}
			}
			// The .project holds just the name and natures, written by hand and read back below as
			// the description.
			StringBuilder xml = new StringBuilder("<projectDescription><name>" + name + "</name><natures>");
			for (String nature : natures) {
				xml.append("<nature>").append(nature).append("</nature>");
			}
			java.nio.file.Files.writeString(dir.resolve(".project"), xml.append("</natures></projectDescription>"));
			IProjectDescription description = ResourcesPlugin.getWorkspace()
					.loadProjectDescription(new org.eclipse.core.runtime.Path(dir.resolve(".project").toString()));
			project.create(description, null);
		}
		// Opened in both cases, so a project from an earlier fixture can be reused.
		project.open(null);
		return project;
	}

	/** A new configuration of the STM32 type with the attributes of the sample's sample.launch. */
	public ILaunchConfigurationWorkingCopy config(String name) throws Exception {
		// sample.launch is a file inside the project, read as a shared configuration.
		ILaunchConfiguration sample = DebugPlugin.getDefault().getLaunchManager().getLaunchConfiguration(project.getFile("sample.launch"));
		ILaunchConfigurationWorkingCopy copy = sample.copy(name);
		// A null container makes the copy local, which is the kind close deletes.
		copy.setContainer(null);
		// Points the copy at this fixture's project; tests that target another project overwrite
		// it.
		copy.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName());
		return copy;
	}

	public GdbLaunch launch(ILaunchConfiguration config, String mode) throws Exception {
		// The third argument asks the launch manager to build before launching.
		return (GdbLaunch) config.launch(mode, new NullProgressMonitor(), true);
	}

	public static <V> V service(GdbLaunch launch, Class<V> type) {
		// A tracker per lookup, disposed at once; the result is null when the session has no such
		// service, which DebugLaunchTest relies on.
		DsfServicesTracker tracker = new DsfServicesTracker(FrameworkUtil.getBundle(Fixture.class).getBundleContext(), launch.getSession().getId());
		V service = tracker.getService(type);
		tracker.dispose();
		return service;
	}

	/** A private field of an object of the plug-in or the example. */
	public static Object field(Object object, String name) throws Exception {
		// getDeclaredField searches only the object's runtime class, not its superclasses, and
		// throws NoSuchFieldException otherwise.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Test code that runs in the UI thread. */
	public interface UiBlock {
		void run() throws Exception;
	}

	/** Runs the block in the UI thread and throws here what it threw there, failed assertions included. */
	public static void inUiThread(UiBlock block) throws Exception {
		// A one-element array carries the failure out of the lambda, which cannot assign a local.
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				block.run();
			} catch (Exception | AssertionError e) {
				// AssertionError is wrapped because this method only declares Exception, so a
				// failed assertion on the UI thread still fails the calling test.
				failure[0] = e instanceof Exception ? (Exception) e : new Exception(e);
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** Waits up to 10 s for the condition, running the UI events when called in the UI thread. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		// The condition is checked before the deadline each time, so one that already holds
		// returns true at once.
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				return false;
			}
			// getCurrent is non-null only on the UI thread; dispatching events there keeps async
			// work, such as the dialog closer, running while the test waits.
			Display display = Display.getCurrent();
			if (display != null) {
				display.readAndDispatch();
			} else {
				// Off the UI thread, the condition is polled every 20 ms.
				Thread.sleep(20);
			}
		}
		return true;
	}

	/** The commands received since the given index. */
	public List<String> since(int index) {
		// Copying a sublist iterates, which a synchronized list needs guarded by its own lock; an
		// index beyond the current size throws.
		synchronized (commands) {
			return new ArrayList<>(commands.subList(index, commands.size()));
		}
	}

	/** A debug command request for the restart handlers, on a selected element. */
	public static class Request implements org.eclipse.debug.core.commands.IDebugCommandRequest,
			org.eclipse.debug.core.commands.IEnabledStateRequest {
		private final Object[] fElements;
		public volatile boolean enabled;
		public volatile boolean done;
		private volatile boolean fCanceled;
		private org.eclipse.core.runtime.IStatus fStatus;

		public Request(Object... elements) {
			fElements = elements;
		}

		public Object[] getElements() {
			return fElements;
		}

		public void setEnabled(boolean result) {
			enabled = result;
		}

		public void done() {
			done = true;
		}

		public void cancel() {
			fCanceled = true;
		}

		public boolean isCanceled() {
			return fCanceled;
		}

		public org.eclipse.core.runtime.IStatus getStatus() {
			return fStatus;
		}

		public void setStatus(org.eclipse.core.runtime.IStatus status) {
			fStatus = status;
		}
	}

	/** The process of a session as the Debug view shows it under the launch: the stand-in's element of its container. */
	public static Object selectedProcess(GdbLaunch launch) throws InterruptedException {
		// Waits until the launch's first child is a DSF view-model context, as the Debug view
		// would show it.
		waitFor(() -> launch.hasChildren() && launch.getChildren()[0] instanceof org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext);
		return launch.getChildren()[0];
	}

	@Override
	public void close() throws Exception {
		// Removed first, so commands sent while launches are torn down are not recorded.
		context.removeServiceListener(registration);
		Display.getDefault().syncExec(() -> Display.getDefault().removeFilter(SWT.Activate, closer));
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			// Only launches that can still be terminated are terminated, but every launch is
			// removed from the manager.
			if (launch.canTerminate()) {
				launch.terminate();
			}
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
		for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()) {
			// Only local configurations, such as those from config, are deleted; shared ones like
			// sample.launch stay in the project.
			if (config.isLocal()) {
				config.delete();
			}
		}
		Target.reset();
	}
}
