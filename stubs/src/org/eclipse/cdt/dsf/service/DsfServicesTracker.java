/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.service;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/** Finds the OSGi services registered for one session (property {@link IDsfService#PROP_SESSION_ID}). */
public class DsfServicesTracker {
	private final BundleContext fContext;
	private final String fSessionId;
	private final List<ServiceReference<?>> fReferences = new ArrayList<>();

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fContext = bundleContext;
		fSessionId = sessionId;
	}

	public <V> V getService(Class<V> serviceClass) {
		if (fContext == null) {
			return null;
		}
		try {
			// Gets the service anew on each call; CDT caches it per class and filter.
			ServiceReference<?>[] refs = fContext.getServiceReferences(serviceClass.getName(),
					"(" + IDsfService.PROP_SESSION_ID + "=" + fSessionId + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (refs == null || refs.length == 0) {
				return null;
			}
			synchronized (fReferences) {
				fReferences.add(refs[0]);
			}
			return serviceClass.cast(fContext.getService(refs[0]));
		} catch (InvalidSyntaxException | IllegalStateException e) {
			return null;
		}
	}

	public void dispose() {
		synchronized (fReferences) {
			for (ServiceReference<?> ref : fReferences) {
				try {
					fContext.ungetService(ref);
				} catch (IllegalStateException e) {
					// bundle already stopped
				}
			}
			fReferences.clear();
		}
	}
}
