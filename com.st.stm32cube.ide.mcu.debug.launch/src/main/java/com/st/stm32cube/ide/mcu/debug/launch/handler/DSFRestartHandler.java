/*
 * Backs the restart command for one DSF session and launch. canExecute finds the execution context
 * of the selection on the caller's thread, then asks the restart service on the session executor
 * and reports the answer through the enabled-state request. execute finds the command control,
 * runs the restart step that subclasses may override, and then ends the request monitor itself.
 * Services are looked up anew on each call.
 */
package com.st.stm32cube.ide.mcu.debug.launch.handler;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.service.restart.IRestartService;

import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;

/**
 * The restart command of a debug session: enabled when the restart service can restart the selected context,
 * it restarts through {@link IRestartService#doRestart}. It runs in the caller's thread (the UI thread), as the
 * restart waits for its sequence and may open a dialog.
 */
public class DSFRestartHandler implements IRestartHandler {

	protected final DsfSession fSession;
	protected final ILaunch fLaunch;

	public DSFRestartHandler(DsfSession session, ILaunch launch) {
		fSession = session;
		fLaunch = launch;
	}

	/**
	 * A new tracker is made for each lookup and disposed right after it, so none outlives the
	 * call; a service the session lacks comes back as null.
	 */
	protected <V> V getService(Class<V> type) {
		DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), fSession.getId());
		V service = tracker.getService(type);
		tracker.dispose();
		return service;
	}

	@Override
	public void canExecute(IEnabledStateRequest request) {
		Object[] elements = request.getElements();
		// Only a single selected element that carries a data-model context yields an execution
		// context. No selection, several elements or any other element pass null to the service.
		IRunControl.IExecutionDMContext context = elements.length == 1 && elements[0] instanceof IDMVMContext
				? DMContexts.getAncestorOfType(((IDMVMContext) elements[0]).getDMContext(), IRunControl.IExecutionDMContext.class)
				: null;
		try {
			fSession.getExecutor().execute(() -> {
				IRestartService restartService = getService(IRestartService.class);
				if (restartService == null) {
					request.setEnabled(false);
					request.done();
					return;
				}
				restartService.canDoRestart(context, new DataRequestMonitor<Boolean>(fSession.getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						// A failed query counts as disabled, and so does a null answer.
						request.setEnabled(isSuccess() && Boolean.TRUE.equals(getData()));
						request.done();
					}
				});
			});
		} catch (RejectedExecutionException e) {
			// When the session executor no longer accepts work, the command is disabled here, so
			// the request is still completed.
			request.setEnabled(false);
			request.done();
		}
	}

	@Override
	public boolean execute(IDebugCommandRequest request) {
		ICommandControlService control = getService(ICommandControlService.class);
		// Without a command control no restart runs, and the request is ended at once.
		if (control == null) {
			request.done();
			return false;
		}
		RequestMonitor rm = new RequestMonitor(ImmediateExecutor.getInstance(), null) {
			private boolean fEnded;

			/** A restart that is cancelled or fails ends it, else it ends here once the restart ran: it ends once. */
			@Override
			public synchronized void done() {
				if (!fEnded) {
					fEnded = true;
					super.done();
				}
			}
		};
		execute(control.getContext(), request, rm);
		rm.done();
		return false;
	}

	protected void execute(ICommandControlService.ICommandControlDMContext context, IDebugCommandRequest request,
			RequestMonitor rm) {
		IRestartService restartService = getService(IRestartService.class);
		if (restartService != null) {
			restartService.doRestart(context, request, fLaunch, rm);
		} else {
			request.done();
		}
	}
}
