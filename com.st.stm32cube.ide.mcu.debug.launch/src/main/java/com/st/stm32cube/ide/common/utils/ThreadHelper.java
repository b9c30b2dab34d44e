/*
 * Runs code on the SWT UI thread from any thread, either waiting for it or not.
 */
package com.st.stm32cube.ide.common.utils;

import org.eclipse.swt.widgets.Display;

/** Runs code in the UI thread, directly when already there. */
public class ThreadHelper {

	public static void runInUiThreadSync(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	public static void runInUiThreadAsync(Runnable runnable) {
		Display display = Display.getDefault();
		// On the UI thread the runnable runs at once, before this method returns, instead of being
		// queued behind pending events.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}
}
