/*
 * Writes error and information statuses to the Eclipse log and shows information and confirmation
 * dialogs on the UI thread. Every status carries the plug-in id the caller passes, while the log
 * itself is the one of this class's bundle. Both dialog methods block the caller until the user
 * closes the dialog.
 */
package com.st.stm32cube.common.logger;

import com.st.stm32cube.ide.common.utils.ThreadHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Logging of the STM32 plug-ins into the Eclipse log, under the id of the plug-in that logs, and the
 * information and confirmation dialogs they show.
 */
public class MCULoggerPlugin {

	private static final ILog LOG = Platform.getLog(MCULoggerPlugin.class);

	public static void logException(String pluginId, Throwable e) {
		logException(pluginId, e, e.getMessage());
	}

	public static void logException(String pluginId, Throwable e, String message) {
		LOG.log(new Status(IStatus.ERROR, pluginId, message, e));
	}

	public static void logErrorMessage(String pluginId, String message) {
		LOG.log(new Status(IStatus.ERROR, pluginId, message));
	}

	public static void infoDialog(String pluginId, String title, String text) {
		LOG.log(new Status(IStatus.INFO, pluginId, title + ": " + text)); //$NON-NLS-1$
		// The text is logged first, as "title: text", and this call returns only once the dialog
		// is closed.
		ThreadHelper.runInUiThreadSync(() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, text));
	}

	public static boolean openConfirmDialog(String pluginId, String title, String text) {
		// The answer leaves the lambda through this holder and is read only after the synchronous
		// run has returned, so false means the user cancelled or closed the dialog.
		AtomicBoolean answer = new AtomicBoolean();
		ThreadHelper.runInUiThreadSync(
				() -> answer.set(MessageDialog.openConfirm(Display.getDefault().getActiveShell(), title, text)));
		return answer.get();
	}
}
