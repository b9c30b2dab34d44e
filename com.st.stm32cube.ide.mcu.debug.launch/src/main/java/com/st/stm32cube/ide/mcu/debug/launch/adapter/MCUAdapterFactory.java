/*
 * Supplies debug session adapters: GdbLaunch instances get MxUSessionAdapter, which adds restart
 * handlers, and any other launch gets the inherited GDB adapters.
 */
package com.st.stm32cube.ide.mcu.debug.launch.adapter;

import org.eclipse.cdt.dsf.gdb.internal.ui.GdbAdapterFactory;
import org.eclipse.cdt.dsf.gdb.internal.ui.GdbSessionAdapters;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;

/**
 * Override the original factory that provides our version of adapters
 */

public class MCUAdapterFactory extends GdbAdapterFactory {



    @Override
    protected GdbSessionAdapters createGdbSessionAdapters(ILaunch launch, DsfSession session) {
		// We override ourself...
		if (launch instanceof GdbLaunch) {
			// Passes the factory's adapter type list so the session adapter serves the same launch
			// adapter types.
			return new MxUSessionAdapter((GdbLaunch) launch, session, getAdapterList());
		}

    	return super.createGdbSessionAdapters(launch, session);

    }


}
