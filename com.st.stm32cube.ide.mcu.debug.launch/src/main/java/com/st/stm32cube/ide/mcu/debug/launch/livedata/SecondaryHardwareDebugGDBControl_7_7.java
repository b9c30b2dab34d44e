/*
 * Provides the same secondary GDB command control as the 7.4 variant, built on the 7.7 hardware
 * control instead. It takes its backend from the secondary GDB backend service and registers only
 * under the secondary command-control interface. It also replaces the MI run-control, CLI and
 * control event processors with secondary ones. Everything else is inherited.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugGDBControl_7_7;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.mi.service.command.AbstractMIControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class SecondaryHardwareDebugGDBControl_7_7 extends HardwareDebugGDBControl_7_7 implements ISecondaryCommandControl {

	public SecondaryHardwareDebugGDBControl_7_7(DsfSession session, ILaunchConfiguration config,
			CommandFactory factory) {
		super(session, config, factory);
	}

	@Override
	protected IGDBBackend getGDBBackend() {
		// Looks up the backend through the service tracker, so the secondary backend service must
		// be registered in the session before this control uses it.
		return getServicesTracker().getService(ISecondaryGDBBackend.class);
	}
	
	@Override
	protected void doRegisterStep(RequestMonitor requestMonitor) {
		// Register only under the secondary interface so the primary command control is not shadowed.
		register(new String[] { ISecondaryCommandControl.class.getName() }, new Hashtable<String, String>());
		// Completes the registration step right away, because the register call above finishes
		// before returning.
		requestMonitor.done();
	}
	
	@Override
	protected void undoRegisterStep(RequestMonitor requestMonitor) {
		// Undoes the registration made in doRegisterStep, then completes the step so the shutdown
		// sequence can go on.
		unregister();
		requestMonitor.done();
	}
	
	@Override
	protected IEventProcessor createMIRunControlEventProcessor(AbstractMIControl connection, ICommandControlService.ICommandControlDMContext controlDmc) {
		// The secondary MI processor drops all events and command callbacks from this connection.
		return new SecondaryMIRunControlEventProcessor(connection, controlDmc);
	}
	
	@Override
	protected IEventProcessor createCLIEventProcessor(ICommandControlService connection, ICommandControlService.ICommandControlDMContext controlDmc) {
		return new SecondaryCLIEventProcessor(connection, controlDmc);
	}

	@Override
	protected IEventProcessor createControlEventProcessor() {
		// Built without a connection or context, unlike the two processors above.
		return new SecondaryControlEventProcessor();
	}
}
