/*
 * Implements an event processor that attaches to an MI command control as both an event and a
 * command listener, and then deliberately does nothing with anything it hears. Listening starts in
 * the constructor and stops only in dispose.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;

public class SecondaryMIRunControlEventProcessor implements IEventProcessor {
    
    /**
     * Kept only so dispose can detach from the same control the constructor attached to.
     */
    private final IMICommandControl fCommandControl;

    public SecondaryMIRunControlEventProcessor(IMICommandControl connection, ICommandControlService.ICommandControlDMContext controlDmc) {
        // Registers as an event listener and a command listener, so dispose must remove both to
        // leave nothing attached.
        connection.addEventListener(this);
        connection.addCommandListener(this);
        fCommandControl = connection;
    }

    @Override
    public void eventReceived(Object output) {
        // Events of the secondary connection are ignored.
    }
    
    /**
     * This and the next three command callbacks are empty on purpose, so queued, sent, removed and
     * finished commands are ignored.
     */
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

    @Override
    public void dispose() {
        // Removes both registrations made in the constructor; the order does not matter, because
        // neither callback does anything.
        fCommandControl.removeEventListener(this);
        fCommandControl.removeCommandListener(this);
    }
}
