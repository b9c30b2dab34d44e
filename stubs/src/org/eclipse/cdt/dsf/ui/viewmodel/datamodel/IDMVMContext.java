/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.IAdaptable;

/** A view model element (as selected in the Debug view) wrapping a data model context. */
public interface IDMVMContext extends IAdaptable {
	IDMContext getDMContext();
}
