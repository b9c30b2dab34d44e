/*
 * Declares the GDB/MI variable-object and expression operations a live data service offers on top
 * of being a DSF service. Each call returns its result directly, either as an MI output object or
 * as a string, rather than through a request monitor.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarDeleteInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IGDBLiveDataService extends IDsfService {

	MIVarCreateInfo createVar(String expression);

	MIVarShowAttributesInfo showVarAttributes(String varName);

	MIVarAssignInfo assignVar(String varName, String expression);

	MIVarDeleteInfo deleteVar(String varName);

	/**
	 * The from and to values select which slice of the variable's children is listed.
	 */
	MIVarListChildrenInfo listVarChildren(String varName, int from, int to);

	String evaluateVarExpression(String expression);

	String evaluateExpression(String expression);

	MIVarSetFormatInfo setFormatVar(String varName, String fmt);

	MIVarUpdateInfo updateVar(String varName);
}
