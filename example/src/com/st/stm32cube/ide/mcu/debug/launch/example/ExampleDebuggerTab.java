/*
 * Builds the debugger tab of the launch dialog. It holds a probe combo listing every contributed
 * GDB server, a port field, an autostart check box, the selected server's own controls and the
 * level-0 configuration elements, all in one two-column composite inside a scrolled composite. The
 * tab implements IDebuggerTab so that the server and the elements can call back into it: they
 * report edits through subPageChanged and ask for a resize through resizeScrolledComposite.
 * setDefaults, initializeFrom and performApply each handle the tab's own attributes first, then a
 * server, then every element in array order. isValid checks only the port and the elements.
 */
package com.st.stm32cube.ide.mcu.debug.launch.example;

import com.st.stm32cube.ide.mcu.debug.launch.DebugLaunchRegistry;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.ui.GDBJtagImages;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The debugger tab: the GDB connection, the GDB server (one of the contributed ones) with its own controls, and
 * the contributed configuration elements of level 0.
 */
public class ExampleDebuggerTab extends AbstractLaunchConfigurationTab implements IDebuggerTab {

	private ScrolledComposite fScrolled;
	private Composite fComposite;
	private Combo fServerCombo;
	private Text fPort;
	private Button fStartServer;
	/**
	 * Server whose controls are shown, or null when the combo text names no server. showServer
	 * compares against it so that it skips rebuilding when the selection has not changed.
	 */
	private IMxUGDBServer fServer;
	/**
	 * Gate read by subPageChanged. It is false while initializeFrom fills the widgets, and the
	 * server or the elements can set it through setPerformPageUpdate.
	 */
	private boolean fPerformPageUpdate = true;
	/**
	 * Fetched once, when the tab is constructed. The same array serves every lifecycle method, so
	 * the elements whose controls are created here are the ones disposed in dispose.
	 */
	private final IGenericDebugConfigElement[] fElements = DebugLaunchRegistry.getInstance().getCustomDebugConfigElements(0);

	@Override
	public void createControl(Composite parent) {
		fScrolled = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		fComposite = new Composite(fScrolled, SWT.NONE);
		fComposite.setLayout(new GridLayout(2, false));
		new Label(fComposite, SWT.NONE).setText("Debug probe:"); //$NON-NLS-1$
		fServerCombo = new Combo(fComposite, SWT.READ_ONLY);
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			fServerCombo.add(contribution.getDeviceName());
		}
		// Selects the first contribution so that showServer below has a name to resolve. With no
		// contributions, nothing is selected and the combo text stays empty.
		fServerCombo.select(0);
		fServerCombo.addListener(SWT.Selection, e -> {
			showServer();
			subPageChanged();
		});
		new Label(fComposite, SWT.NONE).setText("Port number:"); //$NON-NLS-1$
		fPort = new Text(fComposite, SWT.BORDER);
		fPort.addModifyListener(e -> subPageChanged());
		fStartServer = createCheckButton(fComposite, "Autostart local GDB server"); //$NON-NLS-1$
		fStartServer.addListener(SWT.Selection, e -> subPageChanged());
		// Empty filler cell. The check box takes one of the two grid columns, so without this the
		// next control would start in the second column.
		new Label(fComposite, SWT.NONE);
		// Runs before the elements create their controls, so the server's controls come first.
		// Later server changes keep that place by moving the new control above the old one.
		showServer();
		for (IGenericDebugConfigElement element : fElements) {
			element.createControl(fComposite, this);
		}
		fScrolled.setContent(fComposite);
		fScrolled.setExpandHorizontal(true);
		fScrolled.setExpandVertical(true);
		// With expandHorizontal and expandVertical on, the scrolled composite shows scroll bars
		// only below this minimum. The minimum is recomputed from the composite's preferred size.
		resizeScrolledComposite();
		setControl(fScrolled);
	}

	/** Shows the controls of the server selected in the combo, in the place of the previous server's. */
	private void showServer() {
		// A name that maps to no server gives null. The previous server's controls are then
		// removed and none are shown.
		IMxUGDBServer server = HardwareDebugUtil.getServer(fServerCombo.getText()).orElse(null);
		if (server == fServer) {
			return;
		}
		// The old control is kept until the new one exists, so the new one can take its position
		// among the composite's children.
		Composite previous = fServer == null ? null : fServer.getControl();
		fServer = server;
		if (fServer != null) {
			fServer.createControl(fComposite, this);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			fServer.getControl().setLayoutData(gd);
			if (previous != null) {
				// New children are appended after the elements' controls, and moveAbove puts the
				// server's controls back in the old slot. On the first call there is no previous
				// control, and the appended position already lies before the elements.
				fServer.getControl().moveAbove(previous);
			}
		}
		// Layout and resize run only after a previous control was disposed. The first creation
		// inside createControl is covered by the resize at the end of that method.
		if (previous != null) {
			previous.dispose();
			fComposite.layout();
			resizeScrolledComposite();
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The port is not written here. ExampleGdbServer.setDefaults, called below for the server
		// of that name rather than the combo's selection, writes it.
		configuration.setAttribute(HardwareDebugConstants.ATTR_FORMAT_VERSION, HardwareDebugConstants.CURRENT_FORMAT_VERSION);
		configuration.setAttribute(HardwareDebugConstants.ATTR_JTAG_DEVICE, ExampleGdbServer.NAME);
		configuration.setAttribute(HardwareDebugConstants.ATTR_IP_ADDRESS, HardwareDebugConstants.DEFAULT_IP_ADDRESS);
		configuration.setAttribute(HardwareDebugConstants.ATTR_START_SERVER, HardwareDebugConstants.DEFAULT_START_SERVER);
		HardwareDebugUtil.getServer(ExampleGdbServer.NAME).ifPresent(server -> server.setDefaults(configuration));
		for (IGenericDebugConfigElement element : fElements) {
			element.setDefaults(configuration);
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Programmatic widget changes fire modify and selection events. With the gate off, those
		// events do not refresh the dialog once per widget.
		fPerformPageUpdate = false;
		try {
			// The combo's current text is the default, so a configuration without a device keeps
			// the selection. On a read-only combo, setText with a text that is not an item leaves
			// the selection as it was.
			fServerCombo.setText(configuration.getAttribute(HardwareDebugConstants.ATTR_JTAG_DEVICE, fServerCombo.getText()));
			fPort.setText(Integer.toString(configuration.getAttribute(HardwareDebugConstants.ATTR_PORT_NUMBER, HardwareDebugConstants.DEFAULT_PORT_NUMBER)));
			fStartServer.setSelection(configuration.getAttribute(HardwareDebugConstants.ATTR_START_SERVER, HardwareDebugConstants.DEFAULT_START_SERVER));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
		// Runs after the combo text is set, so the matching server's controls exist before that
		// server reads its attributes below.
		showServer();
		if (fServer != null) {
			fServer.initializeFrom(configuration);
		}
		for (IGenericDebugConfigElement element : fElements) {
			// Visibility is recomputed for each configuration before the element loads its values.
			element.setVisible(element.isLaunchConfigurationSupported(configuration));
			element.initializeFrom(configuration);
		}
		fPerformPageUpdate = true;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(HardwareDebugConstants.ATTR_JTAG_DEVICE, fServerCombo.getText());
		try {
			// getPortNumber trims, so " 3333 " parses as 3333. A non-numeric text, or one beyond
			// the int range, throws, and the stored port stays as it was.
			configuration.setAttribute(HardwareDebugConstants.ATTR_PORT_NUMBER, Integer.parseInt(getPortNumber()));
		} catch (NumberFormatException e) {
			// isValid tells the user
		}
		configuration.setAttribute(HardwareDebugConstants.ATTR_START_SERVER, fStartServer.getSelection());
		if (fServer != null) {
			fServer.performApply(configuration);
			// performApply writes the server's widget values first, so doOnApply reads them from
			// the same working copy.
			fServer.doOnApply(configuration);
		}
		for (IGenericDebugConfigElement element : fElements) {
			element.performApply(configuration);
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clears any message left by an earlier call, so a tab that is now valid shows none.
		setErrorMessage(null);
		// Requires one to five digits after trimming: "3333" passes, while "" and "3a" fail.
		if (!getPortNumber().matches("\\d{1,5}")) { //$NON-NLS-1$
			setErrorMessage("Invalid port number"); //$NON-NLS-1$
			return false;
		}
		// Only the first failing element's message is shown; later elements are not checked.
		for (IGenericDebugConfigElement element : fElements) {
			if (!element.isValid(launchConfig)) {
				setErrorMessage(element.getErrorMessage());
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		return "Debugger"; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getDebuggerTabImage();
	}

	@Override
	public void dispose() {
		for (IGenericDebugConfigElement element : fElements) {
			element.dispose();
		}
		super.dispose();
	}

	@Override
	public void subPageChanged() {
		// Every edit from the tab, the server or an element comes through here. The gate keeps
		// initializeFrom's own widget changes from refreshing the dialog.
		if (fPerformPageUpdate) {
			updateLaunchConfigurationDialog();
		}
	}

	@Override
	public String getPortNumber() {
		return fPort.getText().trim();
	}

	@Override
	public void setPerformPageUpdate(boolean performPageUpdate) {
		fPerformPageUpdate = performPageUpdate;
	}

	/**
	 * This override and the four after it make protected methods of AbstractLaunchConfigurationTab
	 * public, so that callers holding the tab as an IDebuggerTab can use them.
	 */
	@Override
	public void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}

	@Override
	public ILaunchConfigurationDialog getLaunchConfigurationDialog() {
		return super.getLaunchConfigurationDialog();
	}

	@Override
	public void scheduleUpdateJob() {
		super.scheduleUpdateJob();
	}

	@Override
	public Shell getShell() {
		return super.getShell();
	}

	@Override
	public void setControl(Control control) {
		super.setControl(control);
	}

	@Override
	public void resizeScrolledComposite() {
		// computeSize with SWT.DEFAULT gives the preferred size of all rows. It must be recomputed
		// after any content change, such as a server swap.
		fScrolled.setMinSize(fComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
