/*
 * Customizes the CDT GDB launch delegate for hardware debugging: it supplies its own launch
 * object, service factory and services sequence, and shortens the console label. preLaunchCheck
 * runs a chain of gates in order, and the first gate that fails stops the launch. The gates are
 * toolchain validation, target compatibility, an already-running check, a server check, a
 * device-less check, IOC sync, registered hooks and finally the superclass. buildForLaunch builds
 * each load-list item and stores the verdict in continueLaunch, which finalLaunchCheck only reads
 * back, so the two calls must happen in that order on the same instance. Run mode is launched as
 * debug mode.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.toolchain.ui.ToolChainHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunchDelegate;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

@SuppressWarnings("restriction")
public class DSFDelegate extends GdbLaunchDelegate {

	/**
	 * To solve mixed launch. only allow to launch if all sub-projects build successfully
	 */
	private boolean continueLaunch;

	@Override
	protected GdbLaunch createGdbLaunch(ILaunchConfiguration configuration, String mode,
			ISourceLocator locator) throws CoreException {
		// The declared return type is GdbLaunch, so this object passes the instanceof GdbLaunch
		// test in getServicesSequence, and that selects the custom services sequence.
		return new MCUGdbLaunch(configuration, mode, locator);

	}

	@Override
	protected String getCLILabel(ILaunchConfiguration config, String gdbVersion) throws CoreException {
		String label = super.getCLILabel(config, gdbVersion);
		// String.replace removes every occurrence of the prefix, so a label such as
		// "${TOOLCHAIN_PATH}/gdb --args" becomes "gdb --args".
		label = label.replace("${TOOLCHAIN_PATH}/", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return label;
	}

	@Override
	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		return new HardwareDebugServiceFactory(version,config);
	}


	/**
	 * Each phase returns false to cancel the launch before any later phase runs, so its dialogs
	 * and checks are never reached once an earlier gate fails.
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException {

		// --------------------------------------------------------------------------------
		// Phase 0 - Validate Config
		if(!ToolChainHelper.validateDebugLaunch(configuration, true, true)) {
			// Returns without a dialog of its own; any message to the user comes from the
			// validation helper.
			return false;
		}

		// --------------------------------------------------------------------------------
		// Phase 1 - Check that the config is actually compatible with our selected target
		boolean configSupported = HardwareDebugUtil.checkConfigSupported(configuration);
		if(!configSupported) {
			String msg = new StringBuilder(Messages.DSFDelegate_MSG_debugConfigNotCompatible_part_1)
					.append(configuration.getName())
					.append(Messages.DSFDelegate_MSG_debugConfigNotCompatible_part_2).toString();
			// showInfo blocks until the dialog is closed, so the user sees the message before the
			// launch is cancelled.
			showInfo(Messages.DSFDelegate_stm32CortexMCCPPApplication,msg);
			return false;
		}
		// --------------------------------------------------------------------------------
		// Phase 2 - Check that the config don't run already

		final String OPTION_TERMINATE_AND_RELAUNCH = "org.eclipse.debug.ui.RelaunchAndTerminateLaunchAction"; //$NON-NLS-1$
		IPreferenceStore store = DebugUITools.getPreferenceStore();
		boolean prefTermWhileLaunching = store.getBoolean(OPTION_TERMINATE_AND_RELAUNCH);

		// The running check applies only when the debug UI preference to terminate and relaunch is
		// off.
		if (!prefTermWhileLaunching) {
			//check if already running
			boolean configRunning = checkConfigRunning(configuration);
			if (configRunning) {
				String msg = new StringBuilder(Messages.DSFDelegate_ERROR_debugConfigIsRunning_part_1)
						.append(configuration.getName())
						.append(Messages.DSFDelegate_ERROR_debugConfigIsRunning_part_2).toString();
				showError(Messages.DSFDelegate_stm32CortexMCCPPApplication,msg);
				// The perspective switch is queued asynchronously, so this method returns false
				// without waiting for the UI.
				ThreadHelper.runInUiThreadAsync(()->{
					try {
						PlatformUI.getWorkbench().showPerspective("org.eclipse.debug.ui.DebugPerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					} catch (WorkbenchException e) {
						MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch",e,"Failed to show debug perspective");
					}});
				return false;
			}
		}

		// --------------------------------------------------------------------------------
		// Phase 3 - Perform the pre-launch checks for the server given

		IMxUGDBServer server = HardwareDebugUtil.getServer(configuration).orElse(null);
		// With no server resolved for the configuration, this phase is skipped entirely.
		if(server != null) {
			try {
				if(!server.preLaunchCheck(configuration)) {
					return false;
				}
			} catch (CoreException e) {
				// The exception is logged and then rethrown, so the caller still sees the launch
				// fail.
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch",e,"GDB-server pre launch check failed"); //$NON-NLS-1$
				throw e;
			}
		}

		// --------------------------------------------------------------------------------
		// Phase 4 - Perform default pre-launch checks
		IProject project = MCUDebugPlugin.getProject(configuration);
		// Check that the selected debug configuration is valid (eg: the selected device is different from a CPU device less)
		if(MCUDebugPlugin.isDebugDeviceLessProject(configuration)) {
			// Device-less projects are refused with an information dialog and never reach the IOC
			// or hook checks.
			MCULoggerPlugin.infoDialog(Activator.getUniqueIdentifier(),
					String.format(Messages.DebugContextChecker_DebugDeviceLessUnSupportedDebugProcess_Dialog_Title,
							MCUDebugPlugin.getTargetFromConfig(configuration).getName()),
					String.format(Messages.DebugContextChecker_DebugDeviceLessUnSupportedDebugProcess_Dialog_Txt,
							configuration.getName(),
							MCUDebugPlugin.getTargetFromConfig(configuration).getName()));
			return false;
		}

		// Check that IOC file is in sync, if not prompt the user
		if(project.hasNature("com.st.stm32cube.ide.mcu.MCUCubeProjectNature") &&
				!MCUEcoSystemIntegrationHelper.getIocGenerator().isIocInSyncWithSourceCode(project)) {
			boolean doDebug = MCULoggerPlugin.openConfirmDialog(Activator.getUniqueIdentifier(), String.format(Messages.DebugContextChecker_ConfirmDebug_Dialog_Title,project.getName()),
					String.format(Messages.DebugContextChecker_UnSyncedIocFile_Dialog_Txt, MCUEcoSystemIntegrationHelper.getIocGenerator().getIocHandle(project).getName()));
			if(!doDebug) {
				return false;
			}
		}

		// Hooks run in registry order, and only those that support the configuration are asked;
		// the first hook that answers false stops the launch.
		for(IPreLaunch preLaunch : DebugLaunchRegistry.getInstance().getOrderedPreLaunches()) {
			if(preLaunch.isLaunchConfigurationSupported(configuration)) {
				if(!preLaunch.preLaunchCheck(configuration,mode, monitor)) {
					return false;
				}
			}
		}


		return super.preLaunchCheck(configuration, mode, monitor);
	}

	/**
	 * Sets continueLaunch for the later finalLaunchCheck. The return value comes only from
	 * super.buildForLaunch for the main-tab item, or when there is no load list, and otherwise
	 * stays false; the platform uses it to decide whether to run its own build.
	 */
	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException {

		// Reset on every call so a failed verdict from a previous launch does not carry over.
		continueLaunch= true;
		LoadListInfo loadListInfo = LoadListInfo.parseLoadListInfo(configuration.getAttributes()).orElse(null);

		boolean retVal = false;
		if (loadListInfo != null)
		{
			List<LoadListInfo.LoadListItem> listItems = loadListInfo.getInternalItems();
			int numToBuild = (int) listItems.stream().filter(i -> i.shouldPerformBuild()).count();
			// The monitor is sized by the items that need a build; the main-tab item also receives
			// submon when it goes through the superclass.
			SubMonitor submon = SubMonitor.convert(monitor, "", numToBuild);

			// Build all that need to build
			for (LoadListInfo.LoadListItem liItem : listItems)
			{
				boolean fromMainTab = liItem.isFromMainTab();

				if (fromMainTab)
				{	// use normal build process
					retVal = super.buildForLaunch(configuration, mode, submon);
					// super.finalLaunchCheck is called here, not later, because the override below
					// only returns the stored flag.
					continueLaunch= super.finalLaunchCheck(configuration, mode, submon);
				}
				else if (liItem.shouldPerformBuild())	// skip what need not to build
				{
					String projName = liItem.getProjectName();
					String buildConfigId = liItem.getBuildConfigId();

					// An item marked for build without both a project name and a build config id
					// is logged and skipped, and continueLaunch keeps its previous value.
					if (projName != null && !projName.isEmpty() &&
							buildConfigId != null && !buildConfigId.isEmpty())
					{
						IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
						if (proj != null && proj.exists())
						{
							buildProject(proj, buildConfigId, submon);
							// Uses the private project-level check, which prompts only when error
							// markers exist.
							continueLaunch= finalLaunchCheck(proj, buildConfigId);
						}
						else
						{
							MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch",
									"Bad load list item, marked as should perform build, but no valid project exists for project name " + projName);
						}
					}
					else
					{
						MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch",
								"Bad load list item, marked as should perform build, but missing either project name: " + projName
								+ " or build config id: " + buildConfigId);
					}
				}
				// Stops at the first item whose check said not to continue; with three items where
				// the second fails, the third is neither built nor checked.
				if(!continueLaunch) {
					break;
				}
			}
		}
		else
		{	// if no loadListInfo(being nice and not throwing an exception for missing object)
			// Without a load list this behaves like a plain single-project launch.
			retVal = super.buildForLaunch(configuration, mode, monitor);
			continueLaunch= super.finalLaunchCheck(configuration, mode, monitor);
		}

		return retVal;
	}

	/**
	 * Asks the user whether to proceed with the launch when the given project has errors.
	 */
	private boolean finalLaunchCheck(IProject proj, String buildConfigId) throws CoreException {
		boolean ret = true;
		if (existsProblems(proj))
		{
			// Stays "Unknown" when the build info, the managed project or the config id does not
			// resolve.
			String failedBuildCfgName = "Unknown";
			IManagedBuildInfo failedBuildInfo = ManagedBuildManager.getBuildInfo(proj);
			if (failedBuildInfo != null)
			{
				IManagedProject manProj = failedBuildInfo.getManagedProject();
				if (manProj != null)
				{
					IConfiguration bCfg = manProj.getConfiguration(buildConfigId);
					if (bCfg != null)
					{
						failedBuildCfgName = bCfg.getName();
					}
				}
			}
			final String finalFailedBuildCfgName = failedBuildCfgName;
			// The dialog must run on the UI thread, and the AtomicBoolean carries the answer out
			// of the lambda, which can only capture effectively final values.
			AtomicBoolean proceedQuestion = new AtomicBoolean(false);
			// Button 0 is "Proceed", so only that choice yields true; Cancel or any other result
			// gives false.
			ThreadHelper.runInUiThreadSync(()->{proceedQuestion.set(
					MessageDialog.open(MessageDialog.QUESTION, Display.getDefault().getActiveShell(), "Errors in Workspace",
					"Errors exists in configuration " + finalFailedBuildCfgName + " of project " + proj.getName() + ". Proceed with launch?",
					SWT.NONE, new String[]{"Proceed", "Cancel"}) == 0);
			});
			ret = proceedQuestion.get();
		}
		return ret;
	}

	/**
	 * Returns the verdict stored by buildForLaunch; if that never ran on this instance, the field
	 * keeps its default of false.
	 */
	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException {
		// All this was done in buildForLaunch()
		return continueLaunch;
	}

	private void showInfo(String title, String msg) {
		ThreadHelper.runInUiThreadSync(()->MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, msg));
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		// GDB supports both run and debug, so a run-mode request is launched in debug mode.
		if (mode.equals(ILaunchManager.RUN_MODE)) {
			// with GDB we can debug and run. So we set our mode as debug and launch
			super.launch(config, ILaunchManager.DEBUG_MODE, launch, monitor);
		} else {
			// in case the user enters the "debug mode" we pass through
			super.launch(config, mode, launch,	monitor);
		}
	}

	/**
	 * Runs synchronously, so the error is dismissed before preLaunchCheck goes on.
	 */
	private void showError(String title, String msg) {
		ThreadHelper.runInUiThreadSync(()->{
			MessageDialog.openError(Display.getDefault().getActiveShell(), title, msg);
		});
	}

	private boolean checkConfigRunning(ILaunchConfiguration config) {

		/**
		 * - Retrieve the map of launches now running
		 * - Iterate over it and compare the name of the launch configuration and count how many
		 * configurations with the same name are running simultaneously
		 */
		try {
			ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
			int count = 0;
			for(ILaunch launch : launches) {
				// Returns true only when at least two non-terminated launches share the
				// configuration's name; one matching launch leaves count at 1 and gives false.
				// Because of short-circuiting, count is incremented only for matching launches.
				if (!launch.isTerminated() && launch.getLaunchConfiguration().getName().equals(config.getName()) && ++count>1) {
					return true;
				}
			}
			return false;
		}
		catch (NullPointerException e) {
      // A null anywhere in the chain, such as a launch without a configuration, is treated as not
      // running.
      return false;
    }
	}

	/**
	 * Checks if there are any project errors, if so returns true.
	 *
	 * @throws CoreException
	 */
	protected boolean existsProblems(IProject proj) throws CoreException {
		// Searches CDT problem markers on the project and all of its descendants.
		IMarker[] markers = proj.findMarkers("org.eclipse.cdt.core.problem", true, IResource.DEPTH_INFINITE);
		if (markers.length > 0) {
			for (IMarker m : markers) {
				Integer severity = (Integer) m.getAttribute(IMarker.SEVERITY);
				// Only severities at or above SEVERITY_ERROR count, so warnings, and markers with
				// no severity attribute, never block the launch.
				if (severity != null && severity.intValue() >= IMarker.SEVERITY_ERROR) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected Sequence getServicesSequence(DsfSession session, final ILaunch launch, final IProgressMonitor rm) {
		// Launches made by createGdbLaunch match this test and get the custom sequence; any other
		// launch falls back to the default sequence.
		if (launch instanceof GdbLaunch) {
			return new DSFServicesLaunchSequence(session, (GdbLaunch) launch, rm);
		}
		return super.getServicesSequence(session, launch, rm);
	}
}
