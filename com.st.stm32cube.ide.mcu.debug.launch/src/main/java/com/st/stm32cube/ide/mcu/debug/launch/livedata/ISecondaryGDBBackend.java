/*
 * Marker subtype of IGDBBackend; the secondary backends register under its name.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;

public interface ISecondaryGDBBackend extends IGDBBackend {
	
}
