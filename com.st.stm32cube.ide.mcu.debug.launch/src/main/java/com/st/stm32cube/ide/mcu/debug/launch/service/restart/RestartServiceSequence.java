/*
 * Runs one restart strategy as an ordered DSF sequence. The steps are: create a services tracker,
 * reset and halt the target, run the strategy's own GDB commands, set up exception handling,
 * restart the process, and release the tracker. The restart covers the whole launch family: it
 * starts from the top-most parent MCU launch, and each member is set up and restarted in its own
 * session. The caller's monitor and debug command request go to the steps, which complete, cancel
 * or finish them.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.restart;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.GDBServerCommandGroup;
import com.st.stm32cube.ide.mcu.debug.launch.LaunchSequenceUtil;
import com.st.stm32cube.ide.mcu.debug.launch.device.ResetStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBProcesses;
import org.eclipse.cdt.dsf.mi.service.MIProcesses;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

@SuppressWarnings({ "restriction", "squid:CallToDeprecatedMethod" })
public class RestartServiceSequence extends Sequence {
	// Created by the first step and disposed either by the last step or by the first step's
	// rollback.
	private DsfServicesTracker fTracker;
	private GdbLaunch fLaunch;
	private RestartStrategy fRestartStrategy;
	private RequestMonitor fDrm;
	private IDebugCommandRequest fRequest;

	public RestartServiceSequence(ILaunch launch, DsfSession session, RestartStrategy restartStrategy, RequestMonitor rm,
			IDebugCommandRequest request) {
		super(session.getExecutor());
		// The launch must be a GdbLaunch; any other type throws ClassCastException here.
		this.fLaunch = (GdbLaunch) launch;
		this.fRestartStrategy = restartStrategy;
		// This is the caller's monitor, separate from the per-step monitors that each step
		// completes.
		this.fDrm = rm;
		this.fRequest = request;
	}

	// Step order matters. The tracker exists before any later step runs, reset and halt come
	// before the user commands, and exceptions are set up before the restart. The last step
	// releases the tracker.
	@SuppressWarnings("squid:S1854")
	Step[] fSteps = new Step[] {
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					fTracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(),
							fLaunch.getSession().getId());
					rm.done();
				}

				// If a later step fails, this rollback releases the tracker that the first step
				// created.
				@Override
				public void rollBack(RequestMonitor rm) {
					fTracker.dispose();
					fTracker = null;
					rm.done();
				}
			},
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					stepResetHaltTarget();
					rm.done();
				}
			},
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					stepUserCommands();
					rm.done();
				}
			},
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					stepSetupExceptions();
					rm.done();
				}
			},
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					stepRestart();
					rm.done();
				}
			},
			new Step() {
				@Override
				public void execute(RequestMonitor rm) {
					// Releases the tracker when the run succeeds. The first step's rollback covers
					// the failure case.
					fTracker.dispose();
					fTracker = null;
					rm.done();
				}
			}
	};

	@Override
	public Step[] getSteps() {
		return fSteps;
	}

	@SuppressWarnings("squid:S1166")
	/**
	 * Executes reset and stop command from the selected reset strategy
	 */
	private void stepResetHaltTarget() {
		// Gathers the trimmed GDB commands of the reset strategy whose name matches the restart
		// strategy's reset attribute into one group. The group is then run with the caller's
		// monitor.
		GDBServerCommandGroup comGroup = new GDBServerCommandGroup("Reset Command");
		ResetStrategy resetStrategy = ResetStrategy.find(fRestartStrategy.getResetAttribute(),
				fRestartStrategy.getfResetStrategies(), ResetStrategy.ResetStrategySearchKey.NAME);
		resetStrategy.getGDBCommands().forEach((s) -> comGroup.addCommand(s.trim()));

		LaunchSequenceUtil.executeCommandGroups(fDrm, Arrays.asList(comGroup), fLaunch, getExecutor());
	}

	private void stepUserCommands() {
		List<GDBServerCommandGroup> gdbCommandGroups = new ArrayList<>();
		// The strategy supplies exactly one command group, and it runs after the reset.
		gdbCommandGroups.add(fRestartStrategy.getGdbCommandGroup());

		if (!gdbCommandGroups.isEmpty()) {
			LaunchSequenceUtil.executeCommandGroups(fDrm, gdbCommandGroups, fLaunch, getExecutor());
		}
	}

	private void stepSetupExceptions() {
		// Exception setup is applied to every launch in the family, not only the one that received
		// the request.
		ArrayList<GdbLaunch> launches = getLaunches(fLaunch);

		for (GdbLaunch launch : launches) {
			LaunchSequenceUtil.stepSetupExceptions(launch);
		}
	}

	private void stepRestart() {
		ArrayList<GdbLaunch> launches = getLaunches(fLaunch);

		// A restart needs exactly one selected element. Zero or several elements cancel the
		// request and complete the caller's monitor.
		if (fRequest.getElements().length != 1) {
			fRequest.cancel();
			fDrm.done();
			return;
		}

		Object element = fRequest.getElements()[0];

		// The element must wrap a DM context, because the container is looked up from that
		// context.
		if (!(element instanceof IDMVMContext)) {
			fRequest.cancel();
			fDrm.done();
			return;
		}

		for (GdbLaunch launch : launches) {
			// The same container is derived on each pass, but it is used directly only for the
			// launch that received the request.
			IRunControl.IContainerDMContext containerDmc = DMContexts.getAncestorOfType(
					((IDMVMContext) element).getDMContext(), IRunControl.IContainerDMContext.class);

			doRestart(launch, containerDmc, fRequest);
		}
	}

	private void doRestart(ILaunch launch, IRunControl.IContainerDMContext containerDmc,
			IDebugCommandRequest request) {
		// Each launch restarts on its own session executor, so the services come from that session
		// rather than from the sequence's session.
		DsfSession session = ((GdbLaunch) launch).getSession();
		DsfExecutor executor = session.getExecutor();

		executor.submit(new DsfRunnable() {
			@Override
			public void run() {
				// the services of the launch's own session: each core restarts its own process
				DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), session.getId());
				IGDBProcesses procService = tracker.getService(IGDBProcesses.class);
				ICommandControlService commandControl = tracker.getService(ICommandControlService.class);
				// The tracker is needed only for the lookup, so it is disposed before the services
				// are used.
				tracker.dispose();

				if (procService != null) {
					Map<String, Object> attributes = null;
					try {
						attributes = launch.getLaunchConfiguration().getAttributes();
					} catch (CoreException e) {
						// An unreadable configuration fails the request with the exception's
						// status.
						request.setStatus(e.getStatus());
						request.done();
						return;
					}

					// the selected container, or the process of another core's session
					procService.restart(launch == fLaunch ? containerDmc
							: procService.createContainerContextFromGroupId(commandControl.getContext(), MIProcesses.UNIQUE_GROUP_ID),
							attributes,
							new DataRequestMonitor<IRunControl.IContainerDMContext>(executor, null) {
								// Finishes the request when the restart completes, unless it has
								// been cancelled.
								@Override
								protected void handleCompleted() {
									if (!request.isCanceled()) {
										request.done();
									}
								}
							});
				} else {
					// Without a processes service there is nothing to restart, so the request is
					// finished at once.
					request.done();
				}
			}
		});
	}

	// Follows parent links up to the top-most MCU launch and returns it followed by its direct
	// children. For example, for C1 whose parent P has children C1 and C2, the result is [P, C1,
	// C2]. A launch that is not an MCU launch gives an empty list.
	private ArrayList<GdbLaunch> getLaunches(GdbLaunch launch) {
		ArrayList<GdbLaunch> launches = new ArrayList<>();

		if (launch instanceof MCUGdbLaunch) {
			MCUGdbLaunch mcuLaunch = (MCUGdbLaunch) launch;
			MCUGdbLaunch parentLaunch = mcuLaunch.getParentLaunch();

			if (parentLaunch != null) {
				// if there is a parent then we can move upward instead downward
				return getLaunches(parentLaunch);
			}

			launches.add(mcuLaunch);
			launches.addAll(mcuLaunch.getChildsLaunches());
		}

		return launches;
	}
}
