/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.datamodel;

public class AbstractDMEvent<V extends IDMContext> implements IDMEvent<V> {
	private final V fContext;

	public AbstractDMEvent(V context) {
		fContext = context;
	}

	@Override
	public V getDMContext() {
		return fContext;
	}
}
