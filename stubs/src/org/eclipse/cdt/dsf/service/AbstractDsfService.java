/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/** A session service: registered as an OSGi service under the session id, with a tracker of the other ones. */
public abstract class AbstractDsfService implements IDsfService {
	private final DsfSession fSession;
	private DsfServicesTracker fTracker;
	private ServiceRegistration<?> fRegistration;

	public AbstractDsfService(DsfSession session) {
		fSession = session;
	}

	@Override
	public DsfExecutor getExecutor() {
		return fSession.getExecutor();
	}

	@Override
	public DsfSession getSession() {
		return fSession;
	}

	@Override
	public void initialize(RequestMonitor rm) {
		fTracker = new DsfServicesTracker(getBundleContext(), fSession.getId());
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		if (fTracker != null) {
			fTracker.dispose();
		}
		rm.done();
	}

	protected abstract BundleContext getBundleContext();

	protected DsfServicesTracker getServicesTracker() {
		return fTracker;
	}

	protected void register(String[] classes, Dictionary<String, String> properties) {
		Hashtable<String, String> props = new Hashtable<>();
		if (properties != null) {
			for (java.util.Enumeration<String> keys = properties.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				props.put(key, properties.get(key));
			}
		}
		props.put(PROP_SESSION_ID, fSession.getId());
		String[] names = new String[classes.length + 1];
		System.arraycopy(classes, 0, names, 0, classes.length);
		names[classes.length] = getClass().getName();
		fRegistration = getBundleContext().registerService(names, this, props);
	}

	protected void unregister() {
		if (fRegistration != null) {
			try {
				fRegistration.unregister();
			} catch (IllegalStateException e) {
				// already unregistered
			}
			fRegistration = null;
		}
	}
}
