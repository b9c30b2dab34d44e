package com.st.stm32cube.ide.mcu.debug.launch;

import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFFinalLaunchSequence_7_7;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;

/**
 * STM32 Extended version of GDBJtagDSFFinalLaunchSequence_7_7.
 */
@SuppressWarnings("restriction")
public class GDBExtendedJtagDSFFinalLaunchSequence_7_7 extends GDBJtagDSFFinalLaunchSequence_7_7 {

	/**
	 * Read once from the session's model adapter, assumed to be a GdbLaunch, and shared by every
	 * step. Its launch mode selects the run-mode JTAG order.
	 */
	private final GdbLaunch fLaunch;
	
	public GDBExtendedJtagDSFFinalLaunchSequence_7_7(DsfSession session, Map<String, Object> attributes,
			RequestMonitorWithProgress rm) {
		super(session, attributes, rm);
		
		// DSF thread
		fLaunch = (GdbLaunch) getSession().getModelAdapter(ILaunch.class);
	}

	@Override
	protected String[] getExecutionOrder(String group) {
		// Begin JTAG group
		if ("GROUP_JTAG".equals(group)) { //$NON-NLS-1$
			LaunchSequenceStepList seq = new LaunchSequenceStepList(super.getExecutionOrder(group));
	
			// Insert additional steps
			seq.addAfter("stepResetBoard", "stepRestartInit"); // init the MCU //$NON-NLS-2$ //$NON-NLS-1$
			seq.addAfter("stepUserInitCommands", "stepStartSwvSession"); // prepare the SWV sessions //$NON-NLS-2$ //$NON-NLS-1$
			// stepStartSwvSession was already placed after stepUserInitCommands, giving PreInit,
			// UserInit, StartSwv.
			seq.addBefore("stepUserInitCommands", "stepPreInitCommands"); // re-trigger the pre init
			seq.addBefore("stepUserDebugCommands", "stepPreDebugCommands"); // re-trigger the user commands //$NON-NLS-2$ //$NON-NLS-1$

			// Add post connect step to error if the device is in a debug-protected state
			seq.addAfter("stepConnectToTarget", "stepValidateJEP"); //$NON-NLS-2$ //$NON-NLS-1$
			
			// Add post loading symbols step to connect to the secondary GDB instance
			seq.addAfter("stepLoadSymbols", "stepConnectToSecondaryGDB", "stepLoadSecondaryGDBSymbols"); //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$

			// Add step to init the exceptions so that they'll be handled before any breakpoint is set
			seq.addAfter("stepStartTrackingBreakpoints", "stepSetupExceptions"); //$NON-NLS-1$ //$NON-NLS-2$

			// Run mode launch
			if ( fLaunch.getLaunchMode().equals(ILaunchManager.RUN_MODE) ){
				// Drop every step after the load image step
				seq.truncateAfter("stepLoadImage"); //$NON-NLS-1$

				// Then set the program counter and handle the run mode
				seq.addLast("stepSetProgramCounter", "stepHandleRunMode"); //$NON-NLS-2$ //$NON-NLS-1$
			}

			// In run mode, everything after stepLoadImage, inserted steps included, has been
			// dropped. Only stepSetProgramCounter and stepHandleRunMode follow the image load.
			return seq.toArray();
		}
		// End JTAG group

		
		// Begin TOP LEVEL group
		else if ("GROUP_TOP_LEVEL".equals(group)) { //$NON-NLS-1$
			LaunchSequenceStepList seq = new LaunchSequenceStepList(super.getExecutionOrder(group));

			// Non-stop is set directly after the GDB init file is sourced.
			seq.addAfter("stepSourceGDBInitFile", "stepSetNonStop"); //$NON-NLS-2$ //$NON-NLS-1$

			// Run in this order right after stepInitializeFinalLaunchSequence, so the start files
			// exist before the server starts and the server is up for later top-level steps.
			seq.addAfter("stepInitializeFinalLaunchSequence", //$NON-NLS-1$
					"stepPreLaunch", "stepGenerateGDBServerStartFiles", "stepStartGDBServer" //$NON-NLS-1$
			); 
			return seq.toArray();
		}

		else {
			// Other groups keep the parent order unchanged.
			return super.getExecutionOrder(group);
		}
	}

	// ------------------------------------------------------------------------
	// > OVERRIDE JTAG SEQUENCE FUNCTIONS ACCESS
	// ------------------------------------------------------------------------

	/*
	 * Load the symbols, falling back to the parent implementation.
	 */
	@Override
	@Execute
	public void stepLoadSymbols(RequestMonitor rm) {
		// super runs only when the utility returns false, so rm is never passed to both.
		if ( !LaunchSequenceUtil.stepLoadSymbols(rm, fLaunch, getExecutor(), getAttributes()) ) {
			// Try to call the super method
			super.stepLoadSymbols(rm);
		}
	}

	/**
	 * Load the image, falling back to the parent implementation.
	 */
	@Override
	@Execute
	public void stepLoadImage(RequestMonitor rm) {
		if ( !LaunchSequenceUtil.stepLoadImage(rm, fLaunch, getExecutor(), getAttributes()) ) {
			// Try to call the super method
			super.stepLoadImage(rm);
		}
	}

	/*
	 * Setup the program counter
	 */
	@Override
	@Execute
	public void stepSetProgramCounter(RequestMonitor rm) {
		// The parent step is handed over as a fallback taking its own monitor. The utility decides
		// whether it runs.
		LaunchSequenceUtil.stepSetProgramCounter(rm, fLaunch, getExecutor(), //
				(rmTmp)-> { super.stepSetProgramCounter(rmTmp); });
	}
	
	
	// ------------------------------------------------------------------------
	// > STEP FUNCTIONS
	// ------------------------------------------------------------------------

	@Execute
	public void stepPreLaunch(RequestMonitor rm) {
		LaunchSequenceUtil.stepPreLaunch(rm, fLaunch);
	}

	// Last step of a run mode launch
	@Execute
	public void stepHandleRunMode(RequestMonitor rm) {
		// Scheduled only in run mode, as the last JTAG step.
		LaunchSequenceUtil.stepHandleRunMode(rm, fLaunch, getExecutor(), getAttributes());
	}

	@Execute
	public void stepGenerateGDBServerStartFiles(RequestMonitor rm) {
		LaunchSequenceUtil.stepGenerateGDBServerStartFiles(rm, fLaunch);
	}

	@Execute
	public void stepStartGDBServer(RequestMonitor rm) {
		LaunchSequenceUtil.stepStartGDBServer(rm, fLaunch);
	}

	/* Check whether the device is in a debug-protected state
	 */
	@Execute
	public void stepValidateJEP(RequestMonitor rm) {
		// Inserted after stepConnectToTarget, so it runs once the target is connected.
		LaunchSequenceUtil.stepValidateJEP(rm, fLaunch, getExecutor());
	}

	// This method load the symbols to the secondary GDB
	@Execute
	public void stepLoadSecondaryGDBSymbols(RequestMonitor rm) {
		LaunchSequenceUtil.stepLoadSecondaryGDBSymbols(rm, fLaunch, getExecutor(), getAttributes());
	}

	@Execute
	public void stepConnectToSecondaryGDB(RequestMonitor rm) {
		// Placed before stepLoadSecondaryGDBSymbols, so the connection exists before those symbols
		// load.
		LaunchSequenceUtil.stepConnectToSecondaryGDB(rm, fLaunch, getExecutor(), getAttributes());
	}

	/**
	 * Restart the SWD/SWV session
	 */
	@Execute
	public void stepStartSwvSession(RequestMonitor rm) {
		LaunchSequenceUtil.stepStartSwvSession(rm, fLaunch);
	}

	/**
	 * Set Non stop mode
	 */
	@Execute
	public void stepSetNonStop(RequestMonitor rm) {
		LaunchSequenceUtil.stepSetNonStop(rm, fLaunch);
	}

	/**
	 * Sets up the exception breakpoints for this instance
	 */
	@Execute
	public void stepSetupExceptions(RequestMonitor rm) {
		// The utility takes no monitor, so rm is completed here right after it returns. Otherwise
		// the sequence would stall.
		LaunchSequenceUtil.stepSetupExceptions(fLaunch);
		
		rm.done();
	}
	
	// ------------------------------------------------------------------------
	// > OVERRIDE JTAG SEQUENCE FUNCTIONS ACCESS
	// ------------------------------------------------------------------------

	@Execute
	public void stepResetBoard(RequestMonitor rm) {
		// Replaces the inherited reset step, and the parent implementation is not called.
		LaunchSequenceUtil.stepResetBoard(rm, fLaunch, getExecutor(), getAttributes());
	}

	// Init the MCU after the board reset
	@Execute
	public void stepRestartInit(RequestMonitor rm) {
		// Inserted right after stepResetBoard, so it always follows the reset.
		LaunchSequenceUtil.stepRestartInit(rm, fLaunch);
	}

	@Execute
	public void stepPreInitCommands(RequestMonitor rm) {
		LaunchSequenceUtil.stepPreInitCommands(rm, fLaunch, getExecutor(), getAttributes());
	}

	@Execute
	public void stepPreDebugCommands(RequestMonitor rm) {
		LaunchSequenceUtil.stepPreDebugCommands(rm, fLaunch, getExecutor(), getAttributes());
	}
}
