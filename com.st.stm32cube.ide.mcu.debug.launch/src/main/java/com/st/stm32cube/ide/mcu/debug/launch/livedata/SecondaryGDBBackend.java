/*
 * GDB backend that keeps GDBBackend's behavior but replaces its registration step so that it
 * registers under the ISecondaryGDBBackend name alone, which is the name the secondary controls
 * look up.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class SecondaryGDBBackend extends GDBBackend implements ISecondaryGDBBackend {

	public SecondaryGDBBackend(DsfSession session, ILaunchConfiguration lc) {
		super(session, lc);
	}
	
    @Override
    protected void doRegisterStep(RequestMonitor requestMonitor) {
    	register(new String[]{ ISecondaryGDBBackend.class.getName() }, new Hashtable<String, String>());
    	// Completing the monitor lets the service startup sequence move on to its next step.
    	requestMonitor.done();
    }
}
