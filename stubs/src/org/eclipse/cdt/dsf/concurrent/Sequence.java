/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runs its steps in order on the executor; when a step fails, the steps already executed roll back in
 * reverse order. {@link #get()} waits for the end and must not be called on the executor thread.
 */
public abstract class Sequence extends DsfRunnable implements Future<Object> {

	public static class Step {
		private Sequence fSequence;

		void setSequence(Sequence sequence) {
			fSequence = sequence;
		}

		public Sequence getSequence() {
			return fSequence;
		}

		public void execute(RequestMonitor rm) {
			rm.done();
		}

		public void rollBack(RequestMonitor rm) {
			rm.done();
		}

		public int getTicks() {
			return 1;
		}
	}

	private final DsfExecutor fExecutor;
	private final RequestMonitor fRequestMonitor;
	private final IProgressMonitor fProgressMonitor;
	private final CountDownLatch fEnded = new CountDownLatch(1);
	private volatile IStatus fStatus = Status.OK_STATUS;
	private Step[] fSteps;

	public Sequence(DsfExecutor executor) {
		this(executor, null);
	}

	public Sequence(DsfExecutor executor, RequestMonitor rm) {
		fExecutor = executor;
		fRequestMonitor = rm;
		fProgressMonitor = rm instanceof RequestMonitorWithProgress ? ((RequestMonitorWithProgress) rm).getProgressMonitor() : null;
	}

	/**
	 * Drops taskName and rollbackTaskName, where CDT's Sequence uses them as the progress
	 * monitor's task names while it executes and rolls back.
	 */
	public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName,
			RequestMonitorWithProgress rm) {
		fExecutor = executor;
		fRequestMonitor = rm;
		fProgressMonitor = pm;
	}

	public abstract Step[] getSteps();

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	@Override
	public void run() {
		fSteps = getSteps();
		executeStep(0);
	}

	private void executeStep(final int index) {
		if (index >= fSteps.length || (fProgressMonitor != null && fProgressMonitor.isCanceled())) {
			if (index < fSteps.length) {
				fStatus = Status.CANCEL_STATUS;
				rollBackStep(index - 1);
			} else {
				finish();
			}
			return;
		}
		fSteps[index].setSequence(this);
		RequestMonitor stepRm = new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess()) {
					if (fProgressMonitor != null) {
						fProgressMonitor.worked(fSteps[index].getTicks());
					}
					executeStep(index + 1);
				} else {
					fStatus = getStatus().isOK() ? Status.CANCEL_STATUS : getStatus();
					rollBackStep(index - 1);
				}
			}
		};
		try {
			fSteps[index].execute(stepRm);
		} catch (RuntimeException e) {
			fStatus = new Status(IStatus.ERROR, "cdt.standin", "Step " + index + " of " + getClass().getName() + " failed: " + e, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			rollBackStep(index - 1);
		}
	}

	private void rollBackStep(final int index) {
		if (index < 0) {
			finish();
			return;
		}
		fSteps[index].rollBack(new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				rollBackStep(index - 1);
			}
		});
	}

	private void finish() {
		if (fRequestMonitor != null) {
			if (!fStatus.isOK()) {
				fRequestMonitor.setStatus(fStatus);
			}
			fRequestMonitor.done();
		}
		fEnded.countDown();
	}

	/**
	 * Returns true whenever a progress monitor is set, even after the sequence ended, though the
	 * Future contract gives false for a task that has already finished.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (fProgressMonitor != null) {
			fProgressMonitor.setCanceled(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean isCancelled() {
		return fStatus.getSeverity() == IStatus.CANCEL;
	}

	@Override
	public boolean isDone() {
		return fEnded.getCount() == 0;
	}

	@Override
	public Object get() throws InterruptedException, ExecutionException {
		fEnded.await();
		return result();
	}

	@Override
	public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		if (!fEnded.await(timeout, unit)) {
			throw new TimeoutException();
		}
		return result();
	}

	private Object result() throws ExecutionException {
		// A canceled sequence throws ExecutionException here, because the CANCEL severity is above
		// ERROR, not the CancellationException that Future.get gives for a canceled task.
		if (!fStatus.isOK() && fStatus.getSeverity() >= IStatus.ERROR) {
			throw new ExecutionException(new CoreException(fStatus));
		}
		return null;
	}
}
