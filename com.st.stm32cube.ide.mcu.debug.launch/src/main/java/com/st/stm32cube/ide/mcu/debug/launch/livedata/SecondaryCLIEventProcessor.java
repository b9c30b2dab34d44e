/*
 * Event processor that subscribes to a command control's event and command notifications and
 * ignores every one of them. Its dispose method removes both subscriptions again.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;

public class SecondaryCLIEventProcessor  implements IEventProcessor  {

    private final ICommandControlService fCommandControl;
 	 	
	public SecondaryCLIEventProcessor(ICommandControlService connection, ICommandControlService.ICommandControlDMContext controlDmc) {
        // Add ourselves to the proper event and command listener lists.
        connection.addEventListener(this);
        connection.addCommandListener(this);

        // The connection is kept so that dispose can remove the same two listeners the constructor
        // added.
        fCommandControl = connection;
	}

	@Override
	public void eventReceived(Object output) {
	}

	@Override
	public void commandQueued(ICommandToken token) {
	}

	@Override
	public void commandSent(ICommandToken token) {
	}
	@Override
	public void commandRemoved(ICommandToken token) {
	}

	@Override
	public void commandDone(ICommandToken token, ICommandResult result) {
	}
	

    /**
     * Release any system resources (listeners) we have set.
     */
    public void dispose() {
        // Until dispose is called, the control keeps this processor in both of its listener lists
        // and keeps calling the empty callbacks.
        fCommandControl.removeEventListener(this);
        fCommandControl.removeCommandListener(this);
    }

	
}
