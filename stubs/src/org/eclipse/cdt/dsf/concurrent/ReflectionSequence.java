/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A sequence whose steps are the public {@link Execute} methods named by {@link #getExecutionOrder(String)};
 * a name without such a method is a sub-group, expanded in place. {@link #GROUP_TOP_LEVEL} comes first.
 */
public abstract class ReflectionSequence extends Sequence {

	public static final String GROUP_TOP_LEVEL = "GROUP_TOP_LEVEL"; //$NON-NLS-1$

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Execute {
	}

	public ReflectionSequence(DsfExecutor executor) {
		super(executor);
	}

	public ReflectionSequence(DsfExecutor executor, RequestMonitor rm) {
		super(executor, rm);
	}

	public ReflectionSequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName,
			RequestMonitorWithProgress rm) {
		super(executor, pm, taskName, rollbackTaskName, rm);
	}

	protected abstract String[] getExecutionOrder(String groupName);

	@Override
	public Step[] getSteps() {
		List<Step> steps = new ArrayList<>();
		addGroup(GROUP_TOP_LEVEL, steps);
		return steps.toArray(new Step[steps.size()]);
	}

	private void addGroup(String group, List<Step> steps) {
		String[] order = getExecutionOrder(group);
		if (order == null) {
			throw new IllegalArgumentException("Unknown step or group: " + group); //$NON-NLS-1$
		}
		for (String name : order) {
			Method method = findStep(name);
			if (method == null) {
				addGroup(name, steps);
			} else {
				// Steps never roll back in this stub; CDT also runs the method marked @RollBack
				// for the step.
				steps.add(new Step() {
					@Override
					public void execute(RequestMonitor rm) {
						try {
							method.invoke(ReflectionSequence.this, rm);
						} catch (InvocationTargetException e) {
							throw new IllegalStateException(name, e.getCause());
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(name, e);
						}
					}
				});
			}
		}
	}

	private Method findStep(String name) {
		for (Method m : getClass().getMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(Execute.class) && m.getParameterCount() == 1
					&& m.getParameterTypes()[0].isAssignableFrom(RequestMonitor.class)) {
				return m;
			}
		}
		return null;
	}
}
