/*
 * Each public method builds one MI command for the control's context and hands it to execute.
 * execute queues the command on the session executor and blocks the calling thread until GDB
 * answers. The result passes from the executor back to the caller through a CompletableFuture. A
 * failed command and an interrupted wait both yield null, so a null result does not say which one
 * happened. The methods share no state.
 */
package com.st.stm32cube.ide.mcu.debug.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarDeleteInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * Synchronous GDB requests for callers outside the session executor: each MI command is queued on the
 * session executor through the control's command factory, and its result returned (null on error).
 */
public class GDBDSFHelper {

	/**
	 * The monitor runs on ImmediateExecutor, so handleCompleted completes the future in whichever
	 * thread finishes the command, without a second hop through the executor. Calling this on the
	 * session executor thread itself would block in result.get() while the queued task waits
	 * behind it.
	 */
	private static <V extends MIInfo> V execute(DsfSession session, IMICommandControl control, ICommand<V> command) {
		CompletableFuture<V> result = new CompletableFuture<>();
		session.getExecutor().execute(() -> control.queueCommand(command,
				new DataRequestMonitor<V>(ImmediateExecutor.getInstance(), null) {
					@Override
					protected void handleCompleted() {
						// The future is completed on success and on failure alike, so get()
						// returns for every answer; on failure the data is replaced by null.
						result.complete(isSuccess() ? getData() : null);
					}
				}));
		try {
			return result.get();
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller's thread still sees it. The queued
			// command is not cancelled here.
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}

	public static MIVarCreateInfo createVar(DsfSession session, IMICommandControl control, IExpressions expressions,
			String expression) {
		// The expression object is made in the calling thread from the command context, and the
		// same text is passed again as the expression of the new variable object.
		return execute(session, control, control.getCommandFactory()
				.createMIVarCreate(expressions.createExpression(control.getContext(), expression), expression));
	}

	public static MIVarShowAttributesInfo showVarAttributes(DsfSession session, IMICommandControl control, String varName) {
		return execute(session, control, control.getCommandFactory().createMIVarShowAttributes(control.getContext(), varName));
	}

	public static MIVarAssignInfo assignVar(DsfSession session, IMICommandControl control, String varName, String expression) {
		return execute(session, control, control.getCommandFactory().createMIVarAssign(control.getContext(), varName, expression));
	}

	public static MIVarDeleteInfo deleteVar(DsfSession session, IMICommandControl control, String varName) {
		return execute(session, control, control.getCommandFactory().createMIVarDelete(control.getContext(), varName));
	}

	public static MIVarListChildrenInfo listVarChildren(DsfSession session, IMICommandControl control, String varName,
			int from, int to) {
		// from and to go to the factory unchanged; the range rules are those of the MI command.
		return execute(session, control,
				control.getCommandFactory().createMIVarListChildren(control.getContext(), varName, from, to));
	}

	/** The value of a variable object, by its name. */
	public static String evaluateVarExpression(DsfSession session, IMICommandControl control, String varName) {
		MIVarEvaluateExpressionInfo info = execute(session, control,
				control.getCommandFactory().createMIVarEvaluateExpression(control.getContext(), varName));
		// The value is read only after a successful command; a failed evaluation gives null rather
		// than an exception.
		return info == null ? null : info.getValue();
	}

	public static String evaluateExpression(DsfSession session, IMICommandControl control, String expression) {
		// Evaluates free expression text in the command context directly, creating and deleting no
		// variable object.
		MIDataEvaluateExpressionInfo info = execute(session, control,
				control.getCommandFactory().createMIDataEvaluateExpression(control.getContext(), expression));
		return info == null ? null : info.getValue();
	}

	public static MIVarSetFormatInfo setFormatVar(DsfSession session, IMICommandControl control, String varName, String fmt) {
		return execute(session, control, control.getCommandFactory().createMIVarSetFormat(control.getContext(), varName, fmt));
	}

	public static MIVarUpdateInfo updateVar(DsfSession session, IMICommandControl control, String varName) {
		return execute(session, control, control.getCommandFactory().createMIVarUpdate(control.getContext(), varName));
	}
}
