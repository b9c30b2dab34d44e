/*
 * Exposes GDB/MI variable-object and expression operations as a DSF service by forwarding each
 * call to GDBDSFHelper, together with the session and a command control that the subclass
 * supplies. Initialization runs the base DSF service setup first. It then asks the subclass to
 * find its command control, and registers the service under the IGDBLiveDataService name only if
 * that step left the monitor successful. Shutdown unregisters only after the base shutdown
 * succeeds. Every operation reads getCommandControl(), so none of them works before initialize has
 * stored a control.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.utils.GDBDSFHelper;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarDeleteInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

public abstract class AbstractGDBLiveDataService extends AbstractDsfService implements IGDBLiveDataService {

	public AbstractGDBLiveDataService(DsfSession session) {
		super(session);
	}

	@Override
	public void initialize(final RequestMonitor requestMonitor) {
		// Initialize super-class
		super.initialize(new ImmediateRequestMonitor(requestMonitor) {
			@Override
			protected void handleSuccess() {
				// The subclass both sets the status and completes requestMonitor, so the check
				// below reads the outcome of that lookup, and a missing control leaves the service
				// unregistered.
				initializeCommandControl(requestMonitor);

				if (requestMonitor.isSuccess())
					register(new String[] { IGDBLiveDataService.class.getName() }, new Hashtable<String, String>());
			}
		});
	}

	@Override
	public void shutdown(final RequestMonitor requestMonitor) {
		super.shutdown(new ImmediateRequestMonitor(requestMonitor) {
			@Override
			protected void handleSuccess() {
				// This runs only when the base shutdown succeeded; otherwise the wrapping
				// ImmediateRequestMonitor passes the failure on to requestMonitor.
				unregister();
				requestMonitor.done();
			}
		});
	}

	/**
	 * Implementations look up and store their control, set an error status when it is not found,
	 * and call done on the monitor.
	 */
	protected abstract void initializeCommandControl(RequestMonitor requestMonitor);
	/**
	 * Returns the control stored by initializeCommandControl, which is null until initialization
	 * has run.
	 */
	protected abstract IMICommandControl getCommandControl();
	
	/**
	 * AbstractDsfService uses this context when the service registers and unregisters itself.
	 */
	protected BundleContext getBundleContext() {
		return MCUDebugPlugin.getBundleContext();
	}

	@Override
	public MIVarCreateInfo createVar(String expression) {
		// Unlike the other operations, creation also hands the session's IExpressions service to
		// the helper.
		return GDBDSFHelper.createVar(getSession(), getCommandControl(), getServicesTracker().getService(IExpressions.class), expression);
	}

	@Override
	public MIVarShowAttributesInfo showVarAttributes(String varName) {
		return GDBDSFHelper.showVarAttributes(getSession(), getCommandControl(), varName);
	}

	@Override
	public MIVarAssignInfo assignVar(String varName, String expression) {
		return GDBDSFHelper.assignVar(getSession(), getCommandControl(), varName, expression);
	}

	@Override
	public MIVarDeleteInfo deleteVar(String varName) {
		return GDBDSFHelper.deleteVar(getSession(), getCommandControl(), varName);
	}

	@Override
	public MIVarListChildrenInfo listVarChildren(String varName, int from, int to) {
		// The from and to bounds are passed through unchanged, so range checking is left to the
		// helper and GDB.
		return GDBDSFHelper.listVarChildren(getSession(), getCommandControl(), varName, from, to);
	}

	@Override
	public String evaluateVarExpression(String expression) {
		return GDBDSFHelper.evaluateVarExpression(getSession(), getCommandControl(), expression);
	}

	@Override
	public String evaluateExpression(String expression) {
		return GDBDSFHelper.evaluateExpression(getSession(), getCommandControl(), expression);
	}

	@Override
	public MIVarSetFormatInfo setFormatVar(String varName, String fmt) {
		return GDBDSFHelper.setFormatVar(getSession(), getCommandControl(), varName, fmt);
	}

	@Override
	public MIVarUpdateInfo updateVar(String varName) {
		return GDBDSFHelper.updateVar(getSession(), getCommandControl(), varName);	
	}

}
