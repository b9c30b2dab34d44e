/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IExpressions extends IDsfService {
	interface IExpressionDMContext extends IDMContext {
	}

	IExpressionDMContext createExpression(IDMContext ctx, String expression);
}
