/*
 * Marker subtype of IGDBLiveDataService, implemented by the primary live data service.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

public interface IPrimaryGDBLiveDataService extends IGDBLiveDataService {
}
