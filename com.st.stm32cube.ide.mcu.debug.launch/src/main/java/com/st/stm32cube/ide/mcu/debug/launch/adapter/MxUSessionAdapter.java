package com.st.stm32cube.ide.mcu.debug.launch.adapter;

import com.st.stm32cube.ide.mcu.debug.launch.handler.DSFRestartConfigurationsHandler;
import com.st.stm32cube.ide.mcu.debug.launch.handler.DSFRestartHandler;
import com.st.stm32cube.ide.mcu.debug.launch.handler.IRestartConfigurationsHandler;
import com.st.stm32cube.ide.mcu.debug.launch.handler.IRestartHandler;

import java.util.List;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.gdb.internal.ui.GdbSessionAdapters;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunch;

/**
 * Offers the adapters for the debug session
 * We override this class just to provide custom handlers for specific commands
 * In this case, it is the "restart" command, in the main menu or in the toolbar
 */
@Immutable
public class MxUSessionAdapter extends GdbSessionAdapters {

	public MxUSessionAdapter(GdbLaunch launch, DsfSession session,
			Class<?>[] launchAdapterTypes) {
		super(launch, session, launchAdapterTypes);
	}

	
    @Override
    protected List<Class<?>> getModelAdapters() {
        // Both restart handler types are appended to the base list so that createModelAdapter
        // below is asked for them.
        List<Class<?>> adapterList = super.getModelAdapters();

        // Add all adapters
        adapterList.add(IRestartHandler.class);
        adapterList.add(IRestartConfigurationsHandler.class);

        return adapterList;
    }
	
    @SuppressWarnings("unchecked")
    @Override
    protected <T> T createModelAdapter(Class<T> adapterType, ILaunch launch, DsfSession session) {
        // Each type added in getModelAdapters needs a matching branch here. A new handler is built
        // for this session and launch; other types go to the base class.
        if (IRestartHandler.class.equals(adapterType))
            return (T) new DSFRestartHandler(session, launch);
        if (IRestartConfigurationsHandler.class.equals(adapterType))
            return (T) new DSFRestartConfigurationsHandler(session, launch);
        return super.createModelAdapter(adapterType, launch, session);
    }		

}
