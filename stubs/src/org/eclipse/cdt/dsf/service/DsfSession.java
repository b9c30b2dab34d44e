/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.osgi.framework.Filter;

/**
 * A debug session: its id, its executor, its model adapters and the listeners of its service events.
 * An event reaches every {@link DsfServiceEventHandler} method of a listener whose parameter accepts it.
 */
public class DsfSession {
	/** Told of each session that ends. */
	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();
	private static final List<SessionEndedListener> ENDED_LISTENERS = new CopyOnWriteArrayList<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final String fId;
	private final DsfExecutor fExecutor;
	private final Map<Class<?>, Object> fAdapters = new ConcurrentHashMap<>();
	private final List<Object[]> fListeners = new CopyOnWriteArrayList<>();
	private volatile boolean fActive = true;

	private DsfSession(DsfExecutor executor, String id) {
		fExecutor = executor;
		fId = id;
	}

	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		// The owner id is not kept.
		DsfSession session = new DsfSession(executor, Integer.toString(NEXT_ID.getAndIncrement()));
		SESSIONS.put(session.getId(), session);
		return session;
	}

	public static void endSession(DsfSession session) {
		session.fActive = false;
		SESSIONS.remove(session.getId());
		ENDED_LISTENERS.forEach(listener -> listener.sessionEnded(session));
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		ENDED_LISTENERS.add(listener);
	}

	public static DsfSession getSession(String sessionId) {
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	public String getId() {
		return fId;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	public boolean isActive() {
		return fActive;
	}

	@SuppressWarnings("rawtypes")
	public void registerModelAdapter(Class adapterType, Object adapter) {
		fAdapters.put(adapterType, adapter);
	}

	@SuppressWarnings("rawtypes")
	public void unregisterModelAdapter(Class adapterType) {
		fAdapters.remove(adapterType);
	}

	@SuppressWarnings("rawtypes")
	public Object getModelAdapter(Class adapterType) {
		return fAdapters.get(adapterType);
	}

	public void addServiceEventListener(Object listener, Filter filter) {
		removeServiceEventListener(listener);
		fListeners.add(new Object[] { listener, filter });
	}

	public void removeServiceEventListener(Object listener) {
		fListeners.removeIf(entry -> entry[0] == listener);
	}

	/** Delivers the event on the executor to every listener that has a handler for it. */
	public void dispatchEvent(final Object event, final Dictionary<String, ?> serviceProperties) {
		// Listener filters and the service properties are ignored, so every listener with a
		// matching handler gets the event; CDT skips listeners whose filter does not match.
		fExecutor.execute(() -> {
			for (Object[] entry : fListeners) {
				for (Method m : handlers(entry[0].getClass(), event.getClass())) {
					try {
						m.invoke(entry[0], event);
					} catch (ReflectiveOperationException e) {
						System.err.println("DSF event handler failed: " + m + ": " + e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		});
	}

	private static List<Method> handlers(Class<?> listenerClass, Class<?> eventClass) {
		List<Method> result = new ArrayList<>();
		for (Method m : listenerClass.getMethods()) {
			if (m.isAnnotationPresent(DsfServiceEventHandler.class) && m.getParameterCount() == 1
					&& m.getParameterTypes()[0].isAssignableFrom(eventClass)) {
				result.add(m);
			}
		}
		return result;
	}
}
