/*
 * Empty DSF service interface that the secure-state service implements.
 */
package com.st.stm32cube.ide.mcu.debug.launch.service.secureState;

import org.eclipse.cdt.dsf.service.IDsfService;

public interface ISecureStateService extends IDsfService {
}
