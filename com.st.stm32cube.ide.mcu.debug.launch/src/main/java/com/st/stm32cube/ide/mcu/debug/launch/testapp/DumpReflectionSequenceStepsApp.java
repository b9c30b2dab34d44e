/*
 * Builds throwaway DSF sessions and prints, then writes to files, the step order of four GDB
 * launch-sequence classes in each of three launch modes. For each mode, a stub launch whose launch
 * manager does nothing provides the session and executor. Each sequence is constructed by
 * reflection but never run, and getGroupSteps expands its top-level group recursively into an
 * indented list. Public methods annotated with Execute count as leaf steps, and any other name in
 * an order is expanded as a nested group.
 */
package com.st.stm32cube.ide.mcu.debug.launch.testapp;

import com.st.stm32cube.ide.mcu.debug.launch.GDBExtendedJtagDSFFinalLaunchSequence;
import com.st.stm32cube.ide.mcu.debug.launch.GDBExtendedJtagDSFFinalLaunchSequence_7_12;
import com.st.stm32cube.ide.mcu.debug.launch.GDBExtendedJtagDSFFinalLaunchSequence_7_2;
import com.st.stm32cube.ide.mcu.debug.launch.GDBExtendedJtagDSFFinalLaunchSequence_7_7;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.cdt.dsf.concurrent.ReflectionSequence;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputer;

/**
 * Main class to get order of steps in defined debugger reflection sequences. It
 * iterates all bootstrap-sequences like
 * {@link GDBExtendedJtagDSFFinalLaunchSequence} and creates files containing
 * steps in the correct order.
 *
 */
public class DumpReflectionSequenceStepsApp {

	/**
	 * Launch stub with no configuration or source locator, whose launch manager returns null or
	 * false from every method and ignores every listener and launch.
	 */
	private static class DummyGdbLaunch extends GdbLaunch {
		public DummyGdbLaunch(String mode) {
			// The configuration and source locator are null; only the mode is real.
			super(null, mode, null);
		}

		@Override
		public void shutdownSession(RequestMonitor rm) {
			// Shuts down only this launch's DSF executor; rm is not used.
			this.getDsfExecutor().shutdown();
		}

		@Override
		protected ILaunchManager getLaunchManager() {
			return new ILaunchManager() {

				@Override
				public void addLaunchListener(ILaunchesListener listener) {
				}

				@Override
				public void removeLaunchListener(ILaunchesListener listener) {
				}

				@Override
				public void addLaunchListener(ILaunchListener listener) {
				}

				@Override
				public void removeLaunchListener(ILaunchListener listener) {
				}

				@Override
				public IProcess[] getProcesses() {
					return null;
				}

				@Override
				public IDebugTarget[] getDebugTargets() {
					return null;
				}

				@Override
				public ILaunchConfigurationType[] getLaunchConfigurationTypes() {
					return null;
				}

				@Override
				public ILaunchConfigurationType getLaunchConfigurationType(String id) {
					return null;
				}

				@Override
				public String[] getEnvironment(ILaunchConfiguration configuration) throws CoreException {
					return null;
				}

				@Override
				public void addLaunchConfigurationListener(ILaunchConfigurationListener listener) {
				}

				@Override
				public void removeLaunchConfigurationListener(ILaunchConfigurationListener listener) {
				}

				@Override
				public String generateLaunchConfigurationName(String name) {
					return null;
				}

				@Override
				public ILaunchConfiguration getLaunchConfiguration(IFile file) {
					return null;
				}

				@Override
				public ILaunchConfiguration[] getLaunchConfigurations() throws CoreException {
					return null;
				}

				@Override
				public ISourceContainerType[] getSourceContainerTypes() {
					return null;
				}

				@Override
				public ISourceContainerType getSourceContainerType(String id) {
					return null;
				}

				@Override
				public void addLaunch(ILaunch launch) {
				}

				@Override
				public void removeLaunch(ILaunch launch) {
				}

				@Override
				public void removeLaunches(ILaunch[] launches) {
				}

				@Override
				public ILaunch[] getLaunches() {
					return null;
				}

				@Override
				public void addLaunches(ILaunch[] launches) {
				}

				@Override
				public ISourcePathComputer getSourcePathComputer(String id) {
					return null;
				}

				@Override
				public boolean isExistingLaunchConfigurationName(String name) throws CoreException {
					return false;
				}

				@Override
				public ILaunchConfiguration[] getLaunchConfigurations(ILaunchConfigurationType type)
						throws CoreException {
					return null;
				}

				@Override
				public ILaunchConfiguration getLaunchConfiguration(String memento) throws CoreException {
					return null;
				}

				@Override
				public ILaunchMode getLaunchMode(String mode) {
					return null;
				}

				@Override
				public boolean isValidLaunchConfigurationName(String name) throws IllegalArgumentException {
					return false;
				}

				@Override
				public ILaunchConfiguration getMovedTo(ILaunchConfiguration configuration) {
					return null;
				}

				@Override
				public ILaunchConfiguration getMovedFrom(ILaunchConfiguration configuration) {
					return null;
				}

				@Override
				public boolean isRegistered(ILaunch launch) {
					return false;
				}

				@Override
				public IPersistableSourceLocator newSourceLocator(String id) throws CoreException {
					return null;
				}

				@Override
				public ILaunchConfiguration[] getLaunchConfigurations(int kinds) throws CoreException {
					return null;
				}

				@Override
				public ILaunchConfiguration[] getLaunchConfigurations(ILaunchConfigurationType type, int kinds)
						throws CoreException {
					return null;
				}

				@Override
				public ISourcePathComputer getSourcePathComputer(ILaunchConfiguration configuration)
						throws CoreException {
					return null;
				}

				@Override
				public ILaunchConfiguration[] getMigrationCandidates() throws CoreException {
					return null;
				}

				@Override
				public Map<String, String> getNativeEnvironmentCasePreserved() {
					return null;
				}

				@Override
				public Map<String, String> getNativeEnvironment() {
					return null;
				}

				@Override
				public String getEncoding(ILaunchConfiguration configuration) throws CoreException {
					return null;
				}

				@Override
				public ILaunchMode[] getLaunchModes() {
					return null;
				}

				@Override
				public String generateUniqueLaunchConfigurationNameFrom(String baseName) {
					return null;
				}

			};
		}

	}

	/**
	 * Main.
	 *
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		// Each class must have a public constructor taking a DsfSession, a Map and a
		// RequestMonitorWithProgress, as looked up below.
		List<Class<? extends ReflectionSequence>> clazzes = Arrays.asList(GDBExtendedJtagDSFFinalLaunchSequence.class,
				GDBExtendedJtagDSFFinalLaunchSequence_7_2.class, GDBExtendedJtagDSFFinalLaunchSequence_7_7.class,
				GDBExtendedJtagDSFFinalLaunchSequence_7_12.class);

		// args[0] is the output directory and must be supplied.
		Path resultDirectory = Paths.get(args[0]);
		// Creates any missing parent directories; a directory that already exists is accepted.
		Files.createDirectories(resultDirectory);

		// One stub launch, session and monitor is created per mode, so each mode gets its own
		// executor.
		for (String mode : new String[] { ILaunchManager.RUN_MODE, ILaunchManager.DEBUG_MODE,
				ILaunchManager.PROFILE_MODE }) {
			GdbLaunch gdbLaunch = new DummyGdbLaunch(mode);
			DsfSession dsfSession = gdbLaunch.getSession();
			// Every sequence in this mode shares this monitor; the sequences are only constructed,
			// never executed.
			RequestMonitorWithProgress rm = new RequestMonitorWithProgress(gdbLaunch.getDsfExecutor(),
					new NullProgressMonitor());
			// register launch to DSFSession
			dsfSession.registerModelAdapter(ILaunch.class, gdbLaunch);

			for (Class<? extends ReflectionSequence> clazz : clazzes) {
				try {
					// Maps step names to methods; two annotated public methods with the same name
					// would make toMap throw IllegalStateException, which this try does not catch.
					Map<String, Method> executeMethods = Arrays.stream(clazz.getMethods())
							.filter(m -> m.isAnnotationPresent(ReflectionSequence.Execute.class))
							.collect(Collectors.toMap(Method::getName, Function.identity()));
					// get constructor
					Constructor<? extends ReflectionSequence> constructor = clazz.getConstructor(DsfSession.class,
							Map.class, RequestMonitorWithProgress.class);
					// create sequence
					ReflectionSequence seq = constructor.newInstance(dsfSession, Collections.emptyMap(), rm);
					// Expansion starts from the sequence's top-level group id.
					List<String> steps = getGroupSteps(seq, "GROUP_TOP_LEVEL", executeMethods);

					System.out.println();
					System.out.println("Class " + clazz.getCanonicalName() + " in mode " + gdbLaunch.getLaunchMode());

					System.out.println(String.join("\n", steps));

					// Example: a _7_2 sequence in debug mode is written to "<canonical class
					// name>_debug.txt"; an existing file is overwritten, and the lines are joined
					// without a trailing newline.
					Files.write(
							resultDirectory
									.resolve(String.format("%s_%s.txt", clazz.getCanonicalName(), gdbLaunch.getLaunchMode())),
							String.join("\n", steps).getBytes(StandardCharsets.UTF_8));
				} catch (ReflectiveOperationException | IOException e) {
					// A class that fails reflection or writing is reported and skipped, and the
					// loop continues with the next class.
					e.printStackTrace();
				}
			}
			// Stops the executor before the next mode creates a new launch.
			gdbLaunch.shutdownSession(rm);
		}
	}

	/**
	 * Returns the group's steps in execution order, with each nested group shown as a "GROUP ->
	 * name" line followed by its own steps, indented two more spaces.
	 */
	private static List<String> getGroupSteps(ReflectionSequence seq, String groupId, Map<String, Method> excuteMethods)
			throws ReflectiveOperationException {
		List<String> ret = new ArrayList<>(excuteMethods.size());

		// getExecutionOrder is not public, so it is called via reflection
		Method executionOrderMethod = seq.getClass().getDeclaredMethod("getExecutionOrder", String.class);
		executionOrderMethod.setAccessible(true);
		// The sequence returns null for an id that names no group.
		String[] order = (String[]) executionOrderMethod.invoke(seq, groupId);
		if (order == null) {
			// This exception is not caught in main, so an unknown name in any order ends the whole
			// run.
			throw new RuntimeException("Unknown group in sequence: " + groupId);
		}
		// used only for indentation
		int depth = (int) Arrays.stream(Thread.currentThread().getStackTrace()).filter(o -> o.getMethodName().equals("getGroupSteps")).count() - 1;
		// Builds depth*2 NUL characters and turns them into spaces, for example four spaces at
		// depth 2.
		String indentation =  new String(new char[depth * 2]).replace('\0', ' ');
		for (String name : order) {
			Method m = excuteMethods.get(name);
			// A name without an annotated public method is assumed to be a group and is expanded
			// recursively.
			if (m == null) {
				ret.add(indentation+"GROUP -> " + name);
				ret.addAll(getGroupSteps(seq, name, excuteMethods));
			} else {
				ret.add(indentation+name);
			}
		}
		return ret;
	}
}
