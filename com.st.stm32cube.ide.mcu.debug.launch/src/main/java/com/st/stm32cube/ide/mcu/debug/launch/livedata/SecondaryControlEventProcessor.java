/*
 * Event processor whose callbacks and dispose all do nothing; it subscribes to no control, so
 * there is nothing to receive or release.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;

public class SecondaryControlEventProcessor implements IEventProcessor {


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
	public void commandRemoved(ICommandToken token) {}

	@Override
	public void commandDone(ICommandToken token, ICommandResult result) {}

	/**
	 * There is nothing to release here, since no listeners are ever added.
	 */
	public void dispose() {
	}
}
