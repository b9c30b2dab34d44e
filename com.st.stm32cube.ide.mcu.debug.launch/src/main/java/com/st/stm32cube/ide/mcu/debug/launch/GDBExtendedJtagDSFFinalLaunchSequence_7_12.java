/*
 * Extends CDT's GDBJtagDSFFinalLaunchSequence_7_12 by editing the ordered step names of its JTAG
 * and top-level groups and by defining an @Execute method for each name it adds. DSF resolves
 * those names to methods at run time, so each inserted string must correspond to a method of this
 * class or its superclass. Steps delegate to LaunchSequenceUtil with the launch, executor and
 * attributes. Symbol and image loading use the inherited implementation when the helper returns
 * false. In run mode the JTAG group ends after the image load plus two added steps.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFFinalLaunchSequence_7_12;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;

public class GDBExtendedJtagDSFFinalLaunchSequence_7_12 extends GDBJtagDSFFinalLaunchSequence_7_12 {

    /**
     * The GdbLaunch of this session, fetched from the session's ILaunch model adapter and shared
     * by all steps.
     */
    private final GdbLaunch fLaunch;
    
    public GDBExtendedJtagDSFFinalLaunchSequence_7_12(DsfSession session, Map<String, Object> attributes,
            RequestMonitorWithProgress rm) {
        super(session, attributes, rm);
        fLaunch = (GdbLaunch) getSession().getModelAdapter(ILaunch.class);
    }

    /**
     * The JTAG insertions use existing CDT steps as anchors. For example, stepPreInitCommands is
     * placed before stepUserInitCommands and stepStartSwvSession after it, so both sit around that
     * one user step.
     */
    @Override
    protected String[] getExecutionOrder(String group) {
        if ("GROUP_JTAG".equals(group)) { //$NON-NLS-1$
            LaunchSequenceStepList seq = new LaunchSequenceStepList(super.getExecutionOrder(group));
            seq.addAfter("stepResetBoard", "stepRestartInit");
            seq.addAfter("stepUserInitCommands", "stepStartSwvSession");
            seq.addBefore("stepUserInitCommands", "stepPreInitCommands");
            seq.addBefore("stepUserDebugCommands", "stepPreDebugCommands");
            seq.addAfter("stepConnectToTarget","stepValidateJEP");
            seq.addAfter("stepLoadSymbols","stepConnectToSecondaryGDB","stepLoadSecondaryGDBSymbols");
            seq.addAfter("stepStartTrackingBreakpoints", "stepSetupExceptions");
            // Only in run mode is the list truncated after stepLoadImage, with the program-counter
            // step and stepHandleRunMode appended as the final steps.
            if (fLaunch.getLaunchMode().equals(ILaunchManager.RUN_MODE)) {
                seq.truncateAfter("stepLoadImage");
                seq.addLast("stepSetProgramCounter", "stepHandleRunMode");
            }
            return seq.toArray();
        } else if ("GROUP_TOP_LEVEL".equals(group)) { //$NON-NLS-1$
            LaunchSequenceStepList seq = new LaunchSequenceStepList(super.getExecutionOrder(group));
            // Here non-stop mode is anchored after stepSetTargetAsync. Pre-launch work, server
            // start files and the GDB server start follow initialization, in that order.
            seq.addAfter("stepSetTargetAsync","stepSetNonStop");
            seq.addAfter("stepInitializeFinalLaunchSequence", "stepPreLaunch",
                    "stepGenerateGDBServerStartFiles", "stepStartGDBServer");
            return seq.toArray();
        }
        return super.getExecutionOrder(group);
    }

    @Override
    @Execute
    public void stepLoadSymbols(RequestMonitor rm) {
      // When the helper returns false, the inherited CDT symbol load runs with the same monitor.
      if (!LaunchSequenceUtil.stepLoadSymbols(rm, fLaunch, getExecutor(), getAttributes())) {
          super.stepLoadSymbols(rm);
      }
    }

    @Override
    @Execute
    public void stepLoadImage(RequestMonitor rm) {
        // The same fallback rule applies as for symbol loading: the CDT image load runs only if
        // the helper returns false.
        if (!LaunchSequenceUtil.stepLoadImage(rm, fLaunch, getExecutor(), getAttributes())) {
            super.stepLoadImage(rm);
        }
    }

    @Override
    @Execute
    public void stepSetProgramCounter(final RequestMonitor rm) {
        // The lambda gives the helper a way to run the inherited CDT program-counter step with its
        // own sub-monitor.
        LaunchSequenceUtil.stepSetProgramCounter(rm, fLaunch, getExecutor(),
                subMonitor -> GDBExtendedJtagDSFFinalLaunchSequence_7_12.super.stepSetProgramCounter(subMonitor));
    }
    
    @Execute
    public void stepHandleRunMode(final RequestMonitor rm) {
        LaunchSequenceUtil.stepHandleRunMode(rm, fLaunch, getExecutor(), getAttributes());
    }
    
    @Execute
    public void stepPreLaunch(final RequestMonitor rm) {
        LaunchSequenceUtil.stepPreLaunch(rm, fLaunch);
    }
    
    @Execute
    public void stepGenerateGDBServerStartFiles(final RequestMonitor rm) {
        LaunchSequenceUtil.stepGenerateGDBServerStartFiles(rm, fLaunch);
    }
 
    @Execute
    public void stepStartGDBServer(final RequestMonitor rm) {
        LaunchSequenceUtil.stepStartGDBServer(rm, fLaunch);
    }
    
    @Execute
    public void stepValidateJEP(final RequestMonitor rm) {
        LaunchSequenceUtil.stepValidateJEP(rm, fLaunch, getExecutor());
    }
    
    @Execute
    public void stepLoadSecondaryGDBSymbols(final RequestMonitor rm) {
        LaunchSequenceUtil.stepLoadSecondaryGDBSymbols(rm,fLaunch, getExecutor(), getAttributes());
    }

    @Execute
    public void stepConnectToSecondaryGDB(final RequestMonitor rm) {
        LaunchSequenceUtil.stepConnectToSecondaryGDB(rm,fLaunch, getExecutor(), getAttributes());
    }

    @Execute
    public void stepStartSwvSession(final RequestMonitor rm) {
        LaunchSequenceUtil.stepStartSwvSession(rm, fLaunch);
    }

    @Execute
    public void stepSetNonStop(final RequestMonitor rm) {
        LaunchSequenceUtil.stepSetNonStop(rm, fLaunch);
    }

    @Execute
    public void stepSetupExceptions(final RequestMonitor rm) {
        // The helper receives no monitor, so rm must be completed here or the sequence stalls on
        // this step.
        LaunchSequenceUtil.stepSetupExceptions(fLaunch);
        rm.done();
    }

    @Execute
    public void stepResetBoard(final RequestMonitor rm) {
        LaunchSequenceUtil.stepResetBoard(rm, fLaunch, getExecutor(), getAttributes());
    }

    @Execute
    public void stepRestartInit(final RequestMonitor rm) {
        LaunchSequenceUtil.stepRestartInit(rm, fLaunch);
    }

    @Execute
    public void stepPreInitCommands(final RequestMonitor rm) {
        LaunchSequenceUtil.stepPreInitCommands(rm, fLaunch, getExecutor(), getAttributes());
    }
    
    @Execute
    public void stepPreDebugCommands(final RequestMonitor rm) {
        LaunchSequenceUtil.stepPreDebugCommands(rm, fLaunch, getExecutor(), getAttributes());
    }
}
