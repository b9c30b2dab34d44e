package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.ide.common.utils.ThreadHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.debug.service.command.ICommandListener;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Read the result of a GDB break command execution and if there is an error 
 * trigger a warning message to the user
 */
public class HwBreakErrCmdListener implements ICommandListener {

	@Override
	public void commandQueued(ICommandToken token) {
		// No use case!
	}

	@Override
	public void commandSent(ICommandToken token) {
		// No use case!
	}

	@Override
	public void commandRemoved(ICommandToken token) {
		// No use case!
	}

	@Override
	public void commandDone(ICommandToken token, ICommandResult result) {
		// Verify the result is an MIInfo execution
		if( result instanceof MIInfo ) {
		
			MIInfo resultInfo = (MIInfo)result;
			
			// Verify the result has an error
			if( resultInfo.isError() ) {
				
				// Get the error msg
				String errMsg = resultInfo.getErrorMsg();
				
				// If the error contains the warning section, verify the complete warning message
				String failedInsertWarning = "Warning:\\nCannot insert hardware breakpoint";
				// The literal holds a backslash followed by n, not a line break, so only text with
				// that escape matches.
				if( errMsg.contains(failedInsertWarning) ) {
					
					// Parse the error number of failed breakpoint insert
					Pattern nrOfFailedPattern = Pattern.compile("Cannot insert hardware breakpoint \\d+");
					// Get the matcher for the provided error message
					Matcher nrOfFailedMatcher = nrOfFailedPattern.matcher(errMsg);
					// One count per numbered occurrence. A message naming breakpoints 1 and 2
					// gives 2. If no number follows the phrase, the count stays 0 and the dialog
					// still appears.
					int nrOfFailedInserts = 0;
					
					// Increment the number of failed breakpoint insertion for each occurrence
					while( nrOfFailedMatcher.find() ) {
						nrOfFailedInserts ++;
					}
					
					// Assemble the warning message
					final String breakFailMsg = "Failed to insert "+ nrOfFailedInserts + " hardware breakpoints:\n" + 
							"You may have requested too many hardware breakpoints/watchpoints.";
							
					// Display a message warning the user, with the number of failed insertions
					ThreadHelper.runInUiThreadAsync(() -> {
								// commandDone is not called on the UI thread, so the dialog is
								// posted asynchronously to the UI thread without blocking the
								// caller.
								MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Breakpoint failure", breakFailMsg);
					    });
				}
			}
		}
	}
	

}
