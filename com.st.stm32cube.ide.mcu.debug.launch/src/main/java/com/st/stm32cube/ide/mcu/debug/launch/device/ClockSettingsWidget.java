/*
 * Lets the user enter the core clock in MHz and pick an SWO clock in kHz, and turns them into the
 * Hz and trace-prescaler strings a launch configuration stores. Each edit of the core clock
 * rebuilds the SWO list so it holds only speeds that yield a prescaler within fMaxDeviation, then
 * notifies the debugger tab. When loading values, setCoreClock must run before setClockPrescaler,
 * because the prescaler is mapped back to an SWO entry using the core clock text already in the
 * field.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugConstants;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ClockSettingsWidget extends Composite {
	// --------------- Contants -----------------
	private static final String EMTPY_STRING = "";//$NON-NLS-1$
	private static final String AUTO = "Auto";//$NON-NLS-1$

	// --------------- Member -----------------
	private final double fMaxDeviation;


	// --------------- Controls -----------------
	private Text coreClock;
	private Combo swoClock;
	/**
	 * SWO speeds in kHz that verifyCoreClock and setClockPrescaler test; with enableAuto it is the
	 * given list with Auto prepended.
	 */
	private final String possibleClocks[];
	private Group grpClockSettings;
	private Label lblCoreClock;
	private Label lblSwoClock;
	private Label lblMhz;
	private Label lblKhz;

	public ClockSettingsWidget(Composite parent, int style, boolean enableAuto, String[] validSwoClocks, double maxDeviation, final IDebuggerTab page) {
		super(parent, style);
		fMaxDeviation = maxDeviation;
		// For example, valid clocks {"2000","1000"} with enableAuto become {"Auto","2000","1000"}.
		if (enableAuto) {
			possibleClocks=  new String[validSwoClocks.length +1];
			possibleClocks[0] = AUTO;
			System.arraycopy(validSwoClocks, 0, possibleClocks, 1, validSwoClocks.length);
		} else {
			possibleClocks = validSwoClocks;
		}

		GridLayoutFactory.fillDefaults().applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(this);

		grpClockSettings = new Group(this, SWT.NONE);
		grpClockSettings.setText("Clock Settings");
		GridDataFactory.fillDefaults().applyTo(grpClockSettings);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(grpClockSettings);


		// view generation
		lblCoreClock = new Label(grpClockSettings, SWT.NONE);
		lblCoreClock.setText("Core Clock:");
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.align(SWT.FILL, SWT.CENTER)
		.applyTo(lblCoreClock);

		coreClock = new Text(grpClockSettings, SWT.BORDER);
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.hint(100, SWT.DEFAULT)
		.applyTo(coreClock);
		// Fires on every text change, including setText from setCoreClock, so loading a value also
		// refilters the SWO list.
		coreClock.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				verifyCoreClock();
				page.updateLaunchConfigurationDialog();
			}
		});

		coreClock.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
			}
		});

		lblMhz = new Label(grpClockSettings, SWT.NONE);
		lblMhz.setText("MHz");
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.align(SWT.FILL, SWT.CENTER)
		.applyTo(lblMhz);






		lblSwoClock = new Label(grpClockSettings, SWT.NONE);
		lblSwoClock.setText("SWO Clock:");
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.align(SWT.FILL, SWT.CENTER)
		.applyTo(lblSwoClock);


		swoClock = new Combo(grpClockSettings, SWT.READ_ONLY);
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.applyTo(swoClock);
		swoClock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				page.updateLaunchConfigurationDialog();
			}
		});
		// Initial items are the given speeds without Auto; the list is rebuilt from possibleClocks
		// on the first core clock change.
		swoClock.setItems(validSwoClocks);

		lblKhz = new Label(grpClockSettings, SWT.NONE);
		lblKhz.setText("kHz");
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.align(SWT.FILL, SWT.CENTER)
		.applyTo(lblKhz);
	}

	/**
	 * Returns Hz as text, e.g. field "72" gives "72000000"; unparsable input gives an empty
	 * string.
	 */
	public String getCoreClock() {
		final int coreClockHz = calcCoreClockHz(coreClock.getText());
		if (coreClockHz != -1) {
			return ""+coreClockHz;
		}
		return EMTPY_STRING;
	}

	/**
	 * Empty string when either field yields no prescaler; Auto yields the AUTO divider constant as
	 * text.
	 */
	public String getClockPrescaler() {
		final int presc = calcPrescaler(coreClock.getText(), swoClock.getText());
		if (presc != -1) {
			return ""+presc;
		}
		return EMTPY_STRING;
	}

	public void setCoreClock(String coreClock) {
		try {
			// Stored Hz become MHz for display, e.g. "72000000" shows as "72.0"; a non-integer
			// input clears the field.
			final double coreClockMhz = Integer.parseInt(coreClock)/1_000_000.0;
			this.coreClock.setText(coreClockMhz+"");
		} catch (NumberFormatException e) {
			this.coreClock.setText(EMTPY_STRING);
		}
	}

	public void setClockPrescaler(String clockPrescaler) {
		try {
			final int prescalerVal = Integer.parseInt(clockPrescaler);
			if (HardwareDebugConstants.VAL_SWV_TRACE_DIV_AUTO != prescalerVal) {
				// Falls back to the first entry when no speed reproduces the prescaler at the
				// current core clock.
				swoClock.select(0);
				for (String clockVal:possibleClocks) {
					if (prescalerVal == calcPrescaler(coreClock.getText(), clockVal)) {
						swoClock.setText(clockVal);
						break;
					}
				}
			} else {
				swoClock.setText(AUTO);
			}
		} catch (NumberFormatException e) {
			// Do not change selection
		}
	}

	/**
	 * Keeps only speeds whose prescaler is not -1, then selects the first; if none remain the
	 * combo is left empty.
	 */
	private void verifyCoreClock() {
		// test all possible swo clocks with current clock settings
		// and keep only the valid entries in the selection
		swoClock.removeAll();
		for (String clockVal:possibleClocks) {
			if (-1 != calcPrescaler(coreClock.getText(), clockVal)) {
				swoClock.add(clockVal);
			}
		}
		swoClock.select(0);

	}

	private int calcCoreClockHz(String clockMHz) {
		try {
			// Fractional MHz are accepted, e.g. "8.5" gives 8500000; the int cast truncates any
			// remainder.
			return (int)(Double.parseDouble(clockMHz) * 1_000_000);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private int calcSWOSpeedHz(String swoSpeed) {
		try {
			// Entries are whole kHz, so "2000" gives 2000000 Hz.
			return Integer.parseInt(swoSpeed) * 1000;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private int calcPrescaler(String clockMHz, String swoSpeed) {
		if (AUTO.equals(swoSpeed)) {
			return HardwareDebugConstants.VAL_SWV_TRACE_DIV_AUTO;
		}

		final int clockHz = calcCoreClockHz(clockMHz);
		final int swoHz = calcSWOSpeedHz(swoSpeed);

		// Zero, negative or unparsable values on either side give -1 without calling the tolerance
		// helper.
		if (clockHz > 0 && swoHz > 0) {
			return HardwareDebugUtil.getSwvPreScalerWithinTolerance(clockHz, swoHz,fMaxDeviation);
		} else {
			// invalid
			return -1;
		}
	}

	/**
	 * Sets the enabled state on each child as well, so every label, field and the combo is shown
	 * greyed out along with the composite.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		grpClockSettings.setEnabled(enabled);
		swoClock.setEnabled(enabled);
		coreClock.setEnabled(enabled);
		lblCoreClock.setEnabled(enabled);
		lblKhz.setEnabled(enabled);
		lblMhz.setEnabled(enabled);
		lblSwoClock.setEnabled(enabled);
	}
}
