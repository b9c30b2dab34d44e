/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts {
	/** The context itself or its first ancestor (depth first) of the given type, or null. */
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		if (ancestorType.isInstance(ctx)) {
			return ancestorType.cast(ctx);
		}
		for (IDMContext parent : ctx.getParents()) {
			V found = getAncestorOfType(parent, ancestorType);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
