/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service.command;

import java.util.function.Function;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarDeleteInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;

/** Creates the MI commands, each with the result type of its answer. */
public class CommandFactory {

	private static <V extends MIInfo> ICommand<V> command(IDMContext ctx, Function<MIOutput, V> result, String operation,
			String... parameters) {
		return new MICommand<V>(ctx, operation, parameters) {
			@Override
			public V getResult(MIOutput output) {
				return result.apply(output);
			}
		};
	}

	public ICommand<MIDataReadMemoryInfo> createMIDataReadMemory(IDMContext ctx, long offset, String address,
			int wordFormat, int wordSize, int rows, int cols, Character asChar) {
		// Ignores wordFormat and asChar and always sends x as the format, while CDT's command puts
		// the requested format letter there and appends the character argument when one is given.
		return command(ctx, MIDataReadMemoryInfo::new, "-data-read-memory", "-o", Long.toString(offset), address, //$NON-NLS-1$ //$NON-NLS-2$
				"x", Integer.toString(wordSize), Integer.toString(rows), Integer.toString(cols)); //$NON-NLS-1$
	}

	public ICommand<MIDataEvaluateExpressionInfo> createMIDataEvaluateExpression(IDMContext ctx, String expr) {
		return command(ctx, MIDataEvaluateExpressionInfo::new, "-data-evaluate-expression", expr); //$NON-NLS-1$
	}

	public ICommand<MIVarCreateInfo> createMIVarCreate(IExpressionDMContext ctx, String expression) {
		return command(ctx, MIVarCreateInfo::new, "-var-create", "-", "*", expression); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public ICommand<MIVarShowAttributesInfo> createMIVarShowAttributes(ICommandControlDMContext ctx, String name) {
		return command(ctx, MIVarShowAttributesInfo::new, "-var-show-attributes", name); //$NON-NLS-1$
	}

	public ICommand<MIVarAssignInfo> createMIVarAssign(ICommandControlDMContext ctx, String name, String expression) {
		return command(ctx, MIVarAssignInfo::new, "-var-assign", name, expression); //$NON-NLS-1$
	}

	public ICommand<MIVarDeleteInfo> createMIVarDelete(ICommandControlDMContext ctx, String name) {
		return command(ctx, MIVarDeleteInfo::new, "-var-delete", name); //$NON-NLS-1$
	}

	public ICommand<MIVarListChildrenInfo> createMIVarListChildren(ICommandControlDMContext ctx, String name, int from,
			int to) {
		return command(ctx, MIVarListChildrenInfo::new, "-var-list-children", name, Integer.toString(from), //$NON-NLS-1$
				Integer.toString(to));
	}

	public ICommand<MIVarEvaluateExpressionInfo> createMIVarEvaluateExpression(ICommandControlDMContext ctx,
			String name) {
		return command(ctx, MIVarEvaluateExpressionInfo::new, "-var-evaluate-expression", name); //$NON-NLS-1$
	}

	public ICommand<MIVarSetFormatInfo> createMIVarSetFormat(ICommandControlDMContext ctx, String name, String fmt) {
		return command(ctx, MIVarSetFormatInfo::new, "-var-set-format", name, fmt); //$NON-NLS-1$
	}

	public ICommand<MIVarUpdateInfo> createMIVarUpdate(ICommandControlDMContext ctx, String name) {
		return command(ctx, MIVarUpdateInfo::new, "-var-update", name); //$NON-NLS-1$
	}
}
