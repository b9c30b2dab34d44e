/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.gdb.internal.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;

/**
 * The adapters of one debug session: each model adapter is registered in the session, so that the launch and
 * its data model contexts adapt to it.
 */
public class GdbSessionAdapters {
	private final DsfSession fSession;
	private final Map<Class<?>, Object> fAdapters = new HashMap<>();

	public GdbSessionAdapters(ILaunch launch, DsfSession session, Class<?>[] launchAdapterTypes) {
		fSession = session;
		for (Class<?> type : getModelAdapters()) {
			Object adapter = createModelAdapter(type, launch, session);
			if (adapter != null) {
				session.registerModelAdapter(type, adapter);
				fAdapters.put(type, adapter);
			}
		}
	}

	/**
	 * Empty in this stub; CDT lists its session's model adapter types here.
	 */
	protected List<Class<?>> getModelAdapters() {
		return new ArrayList<>();
	}

	protected <T> T createModelAdapter(Class<T> adapterType, ILaunch launch, DsfSession session) {
		return null;
	}

	public <T> T getLaunchAdapter(Class<T> adapterType) {
		return adapterType.cast(fAdapters.get(adapterType));
	}

	public void dispose() {
		fAdapters.keySet().forEach(fSession::unregisterModelAdapter);
		fAdapters.clear();
	}
}
