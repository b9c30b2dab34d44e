/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.mi.service;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The expressions service: makes the context of an expression under a given context. */
public class MIExpressions extends AbstractDsfService implements IExpressions {

	public MIExpressions(DsfSession session) {
		super(session);
	}

	@Override
	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(MIExpressions.class).getBundleContext();
	}

	@Override
	public void initialize(final RequestMonitor rm) {
		super.initialize(new ImmediateRequestMonitor(rm) {
			@Override
			protected void handleSuccess() {
				register(new String[] { IExpressions.class.getName() }, new Hashtable<String, String>());
				rm.done();
			}
		});
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		super.shutdown(rm);
	}

	@Override
	public IExpressionDMContext createExpression(IDMContext ctx, String expression) {
		// The expression text is not kept, unlike CDT, whose expression context carries it.
		class ExpressionDMContext extends AbstractDMContext implements IExpressionDMContext {
			ExpressionDMContext() {
				super(getSession().getId(), new IDMContext[] { ctx });
			}
		}
		return new ExpressionDMContext();
	}
}
