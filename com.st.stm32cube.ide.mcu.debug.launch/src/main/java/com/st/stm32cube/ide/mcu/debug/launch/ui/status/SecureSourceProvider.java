/*
 * Publishes two workbench source variables, the CPU security state and whether security is
 * enabled, as strings that UI expressions can test. Each setter stores a boolean and posts a
 * change notification on the UI thread. getCurrentState rebuilds both strings from the stored
 * booleans, and other code reaches the registered instance through getInstance.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui.status;

import com.st.stm32cube.ide.common.utils.ThreadHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

public class SecureSourceProvider extends AbstractSourceProvider {

	public final static String SECURE_STATE = "com.st.stm32cube.ide.mcu.debug.launch.ui.status.secureState"; //$NON-NLS-1$
	public final static String SECURE_ENABLED = "com.st.stm32cube.ide.mcu.debug.launch.ui.status.secureEnabled"; //$NON-NLS-1$
	public final static String SECURE = "Secure"; //$NON-NLS-1$
	public final static String NOT_SECURE = "Non-Secure"; //$NON-NLS-1$
	public final static String ENABLED = "enabled"; //$NON-NLS-1$
	public final static String DISABLED = "disabled"; //$NON-NLS-1$

	private boolean fIsSecureMode = false;

	/**
	 * Starts false, so getCurrentState reports DISABLED until setVariableIsSecureEnabled is
	 * called.
	 */
	private boolean fisSecureEnabled;


	public static SecureSourceProvider getInstance() {
		ISourceProviderService sourceProviderService = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
		// The cast holds only while the provider registered under SECURE_STATE is this class.
		return (SecureSourceProvider) sourceProviderService.getSourceProvider(SECURE_STATE);
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public Map<String, String> getCurrentState() {
		// A fresh map is built on each call; for example, fIsSecureMode true and fisSecureEnabled
		// false give Secure and disabled.
		Map<String, String> map = new HashMap<>();

		// security
		String secureValue = fIsSecureMode ? SECURE : NOT_SECURE;
		map.put(SECURE_STATE, secureValue);

		// enabled
		String isSecureEnabled = fisSecureEnabled ? ENABLED : DISABLED;
		map.put(SECURE_ENABLED, isSecureEnabled);

		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { SECURE_STATE, SECURE_ENABLED };
	}

	/**
	 * Set the variable in the source provider
	 *
	 * @param isSecureMode
	 */
	public void setVariableSecureState(boolean isSecureMode) {
		this.fIsSecureMode = isSecureMode;
		final String secureValue = fIsSecureMode ? SECURE : NOT_SECURE;

		// The string is fixed before the async hop, so listeners receive this call's value even if
		// the field changes again before the UI thread runs the notification.
		ThreadHelper.runInUiThreadAsync(() -> this.fireSourceChanged(ISources.WORKBENCH, SECURE_STATE, secureValue));
	}

	/**
	 * Set the variable in the source provider
	 *
	 * @param isEnabled
	 */
	public void setVariableIsSecureEnabled(boolean isEnabled) {
		this.fisSecureEnabled = isEnabled;
		final String isSecureEnabled = fisSecureEnabled ? ENABLED : DISABLED;

		ThreadHelper.runInUiThreadAsync(() -> this.fireSourceChanged(ISources.WORKBENCH, SECURE_ENABLED, isSecureEnabled));
	}

}
