/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** Ends an asynchronous request once: done() runs handleCompleted() on the executor, success or failure goes to the parent. */
public class RequestMonitor {
	private final Executor fExecutor;
	private final RequestMonitor fParent;
	private IStatus fStatus = Status.OK_STATUS;
	private boolean fDone;
	private boolean fCanceled;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		fExecutor = executor;
		fParent = parentRequestMonitor;
	}

	public synchronized void setStatus(IStatus status) {
		fStatus = status;
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	public boolean isSuccess() {
		return !isCanceled() && getStatus().getSeverity() <= IStatus.INFO;
	}

	/**
	 * Only sets the flag, unlike CDT's RequestMonitor, whose cancel() also notifies its cancel
	 * listeners.
	 */
	public void cancel() {
		fCanceled = true;
	}

	public boolean isCanceled() {
		return fCanceled || (fParent != null && fParent.isCanceled());
	}

	public void done() {
		synchronized (this) {
			if (fDone) {
				throw new IllegalStateException("RequestMonitor: " + this + ", done() method called more than once"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			fDone = true;
		}
		try {
			fExecutor.execute(this::handleCompleted);
		} catch (RuntimeException e) {
			handleRejectedExecutionException();
		}
	}

	protected void handleRejectedExecutionException() {
		log(new Status(IStatus.ERROR, "cdt.standin", "Request monitor could not run on its executor: " + this)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void handleCompleted() {
		if (isSuccess()) {
			handleSuccess();
		} else {
			handleFailure();
		}
	}

	protected void handleSuccess() {
		if (fParent != null) {
			fParent.done();
		}
	}

	/**
	 * Every failure lands here, unlike CDT, which splits failures into cancel and error hooks
	 * (handleCancel, handleError) that subclasses override.
	 */
	protected void handleFailure() {
		if (fParent != null) {
			fParent.setStatus(getStatus());
			if (isCanceled()) {
				fParent.cancel();
			}
			fParent.done();
		} else if (getStatus().getSeverity() == IStatus.ERROR) {
			log(getStatus());
		}
	}

	private static void log(IStatus status) {
		try {
			Platform.getLog(RequestMonitor.class).log(status);
		} catch (RuntimeException | LinkageError e) {
			System.err.println(status);
		}
	}
}
