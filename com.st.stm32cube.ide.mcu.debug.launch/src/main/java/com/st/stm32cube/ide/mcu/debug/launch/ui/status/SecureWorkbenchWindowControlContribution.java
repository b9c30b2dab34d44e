/*
 * Shows the CPU security state from SecureSourceProvider as a fixed-width label in a workbench
 * window contribution. createControl builds the label, seeds its text from the provider's current
 * SECURE_STATE value and registers a listener. Each later SECURE_STATE change is handed to the
 * display thread, which updates the label text and tooltip. dispose unregisters the listener, so
 * the provider keeps no reference to this control afterwards.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui.status;

import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.ISourceProviderListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.ui.services.ISourceProviderService;

public class SecureWorkbenchWindowControlContribution extends WorkbenchWindowControlContribution {

	/** Text indicating the workbench is switched to Secure State*/
	private Label fSecureLabel;
	/** Source provider handling the Enable Secure state info */
	private ISourceProvider fSourceProvider;
	private ISourceProviderListener fSecureSourceProviderLiestener;

	public SecureWorkbenchWindowControlContribution () {
		super();
	}

	public SecureWorkbenchWindowControlContribution(String id) {
		super(id);
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public void dispose() {

		// The provider is null if no provider was registered under SECURE_STATE or createControl
		// never ran, and then no listener exists to remove.
		if (fSourceProvider != null) {
			fSourceProvider.removeSourceProviderListener(fSecureSourceProviderLiestener);
		}
		super.dispose();

	}

	@Override
	protected Control createControl(Composite parent) {
		parent.getParent().setRedraw(true);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(comp);

		fSecureLabel = new Label(comp, SWT.NONE);
		GridData gd = new GridData();
		// Gives the label one fixed width, whether it shows Secure or Non-Secure.
		gd.widthHint = 80;
		fSecureLabel.setLayoutData(gd);
		fSecureLabel.setText(""); //$NON-NLS-1$

		ISourceProviderService service = PlatformUI.getWorkbench()
				.getService(ISourceProviderService.class);
		fSourceProvider = service
				.getSourceProvider(SecureSourceProvider.SECURE_STATE);
		if (fSourceProvider != null) {
			// A state set before this control existed sends no event, so the text is read
			// directly; the tooltip is only set on the first change.
			fSecureLabel.setText((String) fSourceProvider.getCurrentState().get(SecureSourceProvider.SECURE_STATE));
			fSourceProvider.addSourceProviderListener(fSecureSourceProviderLiestener = new ISourceProviderListener() {
				@Override
				public void sourceChanged(int sourcePriority, String sourceName, final Object sourceValue) {
					// Only SECURE_STATE changes are acted on; SECURE_ENABLED events from the same
					// provider are ignored.
					if (SecureSourceProvider.SECURE_STATE.equals(sourceName)) {
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The label can be disposed between posting and running, for
								// example when the window closes, so the update is skipped then.
								if (!fSecureLabel.isDisposed()) {
									fSecureLabel.setText((String) sourceValue);
									fSecureLabel.setToolTipText("CPU in " + sourceValue + " state"); //$NON-NLS-1$ //$NON-NLS-2$
									// Lays out the parent again so the new text is placed within
									// the label's fixed width.
									fSecureLabel.getParent().layout();
								}
							}
						});
					}
				}

				@Override
				public void sourceChanged(int sourcePriority, @SuppressWarnings("rawtypes") Map sourceValuesByName) {
				}

			});
		}

		return comp;
	}
}
