/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.cdt.dsf.service.DsfSession;

/** A data model context that adapts to the model adapters of its session (the launch, the handlers...). */
public class AbstractDMContext implements IDMContext {
	private final String fSessionId;
	private final IDMContext[] fParents;

	public AbstractDMContext(String sessionId, IDMContext[] parents) {
		fSessionId = sessionId;
		fParents = parents;
	}

	@Override
	public String getSessionId() {
		return fSessionId;
	}

	@Override
	public IDMContext[] getParents() {
		return fParents;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		DsfSession session = DsfSession.getSession(fSessionId);
		// Unlike CDT, this stub does not fall back to the platform adapter manager.
		return session == null ? null : adapter.cast(session.getModelAdapter(adapter));
	}
}
