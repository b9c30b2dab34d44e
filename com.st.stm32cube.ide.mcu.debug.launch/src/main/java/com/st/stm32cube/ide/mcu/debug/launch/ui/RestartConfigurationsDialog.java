/*
 * Shows and edits the restart configurations stored in a debug launch's configuration, as a list
 * of names on the left and an editor on the right for the name, reset type and additional
 * commands. The list is loaded once when the dialog is built. fRestartStrategies and the list
 * widget are kept in the same order, and fCurrentRestart names the entry the editor fields
 * currently show. Before the user moves to another entry, saveChangesDialog compares the fields
 * with that entry and offers to save. Each save writes the whole list back to the launch
 * configuration as JSON, and OK also moves the selected entry to the head of the list.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.debug.dsf.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.GDBServerCommandGroup;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.ResetStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RestartConfigurationsDialog extends TitleAreaDialog {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String DIALOG_TITLE = "Restart configurations";
	private static final String DIALOG_MESSAGE = "Reset and restart configurations";

	private static final String SAVE_CHANGE = "Save Changes"; //$NON-NLS-1$
	private static final String SAVE_MESSAGE_DIALOG = "The restart configuration \"%s\" has unsaved changes. Do you wish to save them?";
	/**
	 * Source of the launch configuration; it is read once at construction and again on every
	 * store.
	 */
	private MCUGdbLaunch fGdbLaunch;

	private List fListConf;
	private Button fAddButton;
	private Button fDelButton;
	private Button fDupButton;
	private Button fApplyButton;

	/**
	 * Every lookup of the edited entry goes through this display name, so it must be updated
	 * whenever the entry is renamed or a different entry is loaded.
	 */
	private String fCurrentRestart = "";

	private Text fConfNameText;
	private Combo fResetTypeCombo;

	private Text fAdditionalCmdText;

	/**
	 * Same order as the items of fListConf, so list indices and widget indices line up; new and
	 * duplicated entries are inserted at index 0.
	 */
	private ArrayList<RestartStrategy> fRestartStrategies;

	/**
	 * Constructor
	 *
	 * @param parent parent shell
	 * @param launch the debug launch
	 */
	public RestartConfigurationsDialog(Shell parent, MCUGdbLaunch launch) {
		super(parent);
		fGdbLaunch = launch;
		// Runs before any widget exists, so the list is ready when createDialogArea calls
		// setDefault.
		doInitialize();
	}

	private void doInitialize() {
		// Stays empty when there is no launch configuration, when parsing fails, or when the parse
		// yields no value.
		fRestartStrategies = new ArrayList<>();
		ILaunchConfiguration launchConf = fGdbLaunch.getLaunchConfiguration();
		if (null != launchConf) {
			try {
				RestartListInfo restartListInfo = RestartListInfo
						.parseRestartListInfo(launchConf)
						.orElse(null);
				if (null != restartListInfo) {
					// The dialog edits this parsed list in place, and it is what
					// storeRestartListInLaunchConfiguration serializes.
					fRestartStrategies = restartListInfo.getInternalItems();
				}
			} catch (CoreException e) {
				// The list is left empty, so setDefault disables Add, Duplicate and Delete.
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, //$NON-NLS-1$
						"Failed to parse restart list information from the debug configuration");  //$NON-NLS-1$
			}
		}
	}

	@Override
	public void create() {
		super.create();

		getShell().setText(DIALOG_TITLE);
		setTitle(DIALOG_MESSAGE);

		getTitleImageLabel().setImage(
				SWTResourceManager.getImage(Activator.getDefault()
						.getBundle(), "restartConfiguration/restart_wizban.png"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// main composite of dialog
		Composite dialogAreaComposite = new Composite(container, SWT.BORDER);
		dialogAreaComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three equal columns: the left area takes one and the right area spans two.
		dialogAreaComposite.setLayout(new GridLayout(3, true));

		createLeftDialogArea(dialogAreaComposite);

		createRightDialogArea(dialogAreaComposite);

		// Listeners are attached only after both areas exist, because they reference widgets from
		// both sides.
		createListeners();

		// Runs last so that filling the fields fires the Modify listeners and sets the Apply
		// state.
		setDefault();

		return dialogAreaComposite;
	}

	private void createLeftDialogArea(Composite composite) {
		Composite leftComposite = new Composite(composite, SWT.BORDER);
		GridData leftGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		leftComposite.setLayoutData(leftGd);
		leftComposite.setLayout(new GridLayout(3, true));

		/* Add new Configuration */
		fAddButton = new Button(leftComposite, SWT.NONE);
		fAddButton.setImage(SWTResourceManager.getImage(Activator.getDefault()
				.getBundle(), "restartConfiguration/new.png"));
		fAddButton.setToolTipText("New restart configuration");
		GridDataFactory.fillDefaults().applyTo(fAddButton);

		/* Duplicate selected Configuration */
		fDupButton = new Button(leftComposite, SWT.NONE);
		fDupButton.setImage(SWTResourceManager.getImage(Activator.getDefault()
				.getBundle(), "restartConfiguration/duplicate.png"));
		fDupButton.setToolTipText("Duplicates selected restart configuration");
		GridDataFactory.fillDefaults().applyTo(fDupButton);

		/* Delete Selected Configuration */
		fDelButton = new Button(leftComposite, SWT.NONE);
		fDelButton.setImage(SWTResourceManager.getImage(Activator.getDefault()
				.getBundle(), "restartConfiguration/delete.png"));
		fDelButton.setToolTipText("Delete selected launch configuration");
		GridDataFactory.fillDefaults().applyTo(fDelButton);

		// Several rows can be selected, but every handler uses only the first selected name.
		fListConf = new List(leftComposite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		fListConf.setLayoutData(gd);
	}

	private void createRightDialogArea(Composite composite) {
		Composite rightComposite = new Composite(composite, SWT.BORDER);
		GridData rightGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightGd.horizontalSpan = 2;
		rightComposite.setLayoutData(rightGd);
		rightComposite.setLayout(new GridLayout(2, false));

		/* Label */
		Label confNameLabel = new Label(rightComposite, SWT.NONE);
		confNameLabel.setText("Name");
		confNameLabel.setToolTipText("Reset and restart configuration name");

		fConfNameText = new Text(rightComposite, SWT.BORDER | SWT.WRAP);
		GridDataFactory.fillDefaults().applyTo(fConfNameText);

		Label resetTypeLabel = new Label(rightComposite, SWT.NONE);
		resetTypeLabel.setText("Type:");

		fResetTypeCombo = new Combo(rightComposite, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().applyTo(fResetTypeCombo);

		/* Additional Commands */
		Label additionalCmdLabel = new Label(rightComposite, SWT.NONE);
		additionalCmdLabel.setText("Additional commands:");
		GridDataFactory.swtDefaults().span(2, 1).applyTo(additionalCmdLabel);

		fAdditionalCmdText = new Text(rightComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 200;
		fAdditionalCmdText.setLayoutData(gd);

		fApplyButton = new Button(rightComposite, SWT.NONE);
		fApplyButton.setText("Apply");
		gd = new GridData(SWT.END, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		gd.widthHint = 92;
		fApplyButton.setLayoutData(gd);
		// Stays disabled until updateButtonsList finds that a field differs from the stored entry.
		fApplyButton.setEnabled(false);
	}

	private void createListeners() {

		fAddButton.addListener(SWT.Selection, e -> {

			// Pending edits to the current entry are offered for saving first; Cancel aborts the
			// add.
			if (saveChangesDialog() == CANCEL) {
				return;
			}

			String name = "New";

			// The new entry takes its reset attribute and reset strategies from the head entry,
			// which requires a non-empty list; setDefault disables this button when the list is
			// empty.
			fRestartStrategies.add(0,
					new RestartStrategy(
							name,
							true,
							fRestartStrategies.get(0).getResetAttribute(),
							fRestartStrategies.get(0).getfResetStrategies()));

			// The items are rebuilt from the whole list so that widget indices match list indices
			// after the insert at 0.
			fListConf.setItems(fRestartStrategies.stream().map(s -> s.getDisplayName()).toArray(String[]::new));
			fListConf.setSelection(0);

			// Loads the new entry into the fields and makes it the current entry.
			restartConfigurationChanged(name);
		});

		fDupButton.addListener(SWT.Selection, e -> {

			if (saveChangesDialog() == CANCEL) {
				return;
			}

			// The entry is found by the display name of the first selected row.
			RestartStrategy restartStrategy =
					RestartStrategy.find(
							fListConf.getSelection()[0],
							fRestartStrategies,
							RestartStrategy.RestartStrategySearchKey.NAME);

			if (null != restartStrategy) {
			fRestartStrategies.add(0, RestartStrategy.duplicate(restartStrategy));
			fListConf.setItems(fRestartStrategies.stream().map(s -> s.getDisplayName()).toArray(String[]::new));
			fListConf.setSelection(0);
			// After selecting row 0, the first selected name is the duplicate's display name.
			restartConfigurationChanged(fListConf.getSelection()[0]);
			}
		});

		fDelButton.addListener(SWT.Selection, e -> {

			// Unlike add, duplicate and selection, deletion does not offer to save pending edits
			// first.
			RestartStrategy restartStrategy =
					RestartStrategy.find(
							fListConf.getSelection()[0],
							fRestartStrategies,
							RestartStrategy.RestartStrategySearchKey.NAME);

			if (null == restartStrategy) {
				MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
						"Failed to delete the restart configuration named: " +  //$NON-NLS-1$
								fListConf.getSelection()[0]);
				return;
			}

			// Entries that are not suppressible are left in place without any message.
			if (restartStrategy.isSuppressible()) {
				fRestartStrategies.remove(restartStrategy);
				int index = fListConf.getSelectionIndex();
				fListConf.remove(index);
				// The selection moves to the previous row. For example, deleting row 3 selects row
				// 2, while deleting row 0 selects the entry that moved up into row 0.
				fListConf.setSelection(index==0?index:index-1);
				restartConfigurationChanged(fListConf.getSelection()[0]);
			}
		});

		fListConf.addListener(SWT.Selection, e -> {

			if (saveChangesDialog() == CANCEL) {
				// Puts the selection back on the entry still being edited, found by its name.
				fListConf.setSelection(new String[] {fCurrentRestart});
				return;
			}

			restartConfigurationChanged(fListConf.getSelection()[0]);
		});

		// Every edit re-checks whether the fields differ from the stored entry, which toggles
		// Apply.
		fConfNameText.addListener(SWT.Modify, e -> updateButtonsList());
		fResetTypeCombo.addListener(SWT.Selection, e -> updateButtonsList());
		fAdditionalCmdText.addListener(SWT.Modify, e -> updateButtonsList());
		fApplyButton.addListener(SWT.Selection, e -> {
			// Saving renames the list item and persists the list; updateButtonsList then finds the
			// fields equal to the entry and disables Apply.
			saveRestartConfiguration();
			fListConf.setItem(fListConf.getSelectionIndex(), fConfNameText.getText());
			updateButtonsList();
		});
	}

	private void setDefault() {
		if (fRestartStrategies.isEmpty()) {
			// no restart configuration to take the reset types from, or to duplicate or delete
			fAddButton.setEnabled(false);
			fDupButton.setEnabled(false);
			fDelButton.setEnabled(false);
			return;
		}
		fListConf.setItems(fRestartStrategies.stream().map(s -> s.getDisplayName()).toArray(String[]::new));
		fListConf.setSelection(0);
		restartConfigurationChanged(fListConf.getSelection()[0]);
	}

	/**
	 * check if any change is performed on current selected restart configuration
	 */
	private int saveChangesDialog() {

		// Stays OK for Save and Don't save; only Cancel changes it. After Don't save, the caller
		// reloads the fields from the stored entry, so the edits are dropped.
		int ret = OK;
		RestartStrategy restartStrategy =
				RestartStrategy.find(fCurrentRestart,
						fRestartStrategies,
						RestartStrategy.RestartStrategySearchKey.NAME);

		// Commands are compared as one string joined with no separator and trimmed; for example,
		// commands "a" and "b" compare equal to the field text "ab".
		if (restartStrategy != null && (!fConfNameText.getText().equals(restartStrategy.getDisplayName())
				|| !fResetTypeCombo.getText().equals(restartStrategy.getResetAttribute())
				|| !fAdditionalCmdText.getText().trim().equals(String.join("", restartStrategy.getGdbCommandGroup().getCommands()).trim()))) {

			MessageDialog dialog = new MessageDialog(
					getShell(),
					SAVE_CHANGE,
					null,
					String.format(SAVE_MESSAGE_DIALOG, fCurrentRestart),
					MessageDialog.INFORMATION,
					new String[]{"Save", "Don't save", "Cancel"},
					0);

			// open() returns the index of the pressed button in the label array above.
			switch (dialog.open()) {
			case 0: //Save
				saveRestartConfiguration();
				break;
			case 1: //Don't Save
				break;
			case 2: //Cancel
				ret = CANCEL;
				break;
			default:
				break;
			}
		}

		return ret;
	}

	/**
	 * Enable/Disable buttons based on restart configuration properties
	 */
	private void updateButtonsList() {
		// With no selected row there is no entry to compare against.
		if (fListConf.getSelectionCount() == 0) {
			return;
		}

		RestartStrategy restartStrategy =
				RestartStrategy.find(
						fListConf.getSelection()[0],
						fRestartStrategies,
						RestartStrategy.RestartStrategySearchKey.NAME);
		if (restartStrategy != null) {
			// Delete follows the entry's suppressible flag, even while there are unsaved edits.
			fDelButton.setEnabled(restartStrategy.isSuppressible());

			// Apply is enabled exactly when at least one of the three fields differs, using the
			// same comparison as saveChangesDialog.
			if (fConfNameText.getText().equals(restartStrategy.getDisplayName())
					&& fResetTypeCombo.getText().equals(restartStrategy.getResetAttribute())
							&& fAdditionalCmdText.getText().trim().equals(String.join("", restartStrategy.getGdbCommandGroup().getCommands()).trim())) {

				fApplyButton.setEnabled(false);
			} else {
				fApplyButton.setEnabled(true);
			}
		}
	}

	private void restartConfigurationChanged(String confName) {
		RestartStrategy restartStrategy =
				RestartStrategy.find(
						confName,
						fRestartStrategies,
						RestartStrategy.RestartStrategySearchKey.NAME);
		if (null != restartStrategy) {
			fConfNameText.setText(restartStrategy.getDisplayName());
			// The combo lists this entry's own reset strategies, and the item selected is the one
			// whose name matches the entry's reset attribute.
			fResetTypeCombo.setItems(restartStrategy.getfResetStrategies().stream().map(s -> s.getDisplayName()).toArray(String[]::new));
			fResetTypeCombo.select(restartStrategy.getfResetStrategies().indexOf(
					ResetStrategy.find(
							restartStrategy.getResetAttribute(),
							restartStrategy.getfResetStrategies(),
							ResetStrategy.ResetStrategySearchKey.NAME)));
			// Commands are joined with no separator, mirroring the comparisons in
			// saveChangesDialog and updateButtonsList.
			fAdditionalCmdText.setText(String.join("", restartStrategy.getGdbCommandGroup().getCommands()));
		}
		// The current name is set even when the lookup finds no entry.
		updateCurrentRestartSelected(confName);
		updateButtonsList();
	}

	/**
	 * @param name name of the currently selected restart configuration
	 */
	private void updateCurrentRestartSelected(String name) {
		fCurrentRestart = name;
	}

	/**
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Some more control over editing the configuration
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		/* "OK" pressed: perform necessary changes */
		if (buttonId == IDialogConstants.OK_ID) {
			// Saves the fields into the current entry, then reorders the list, before the base
			// class handles the OK button.
			saveRestartConfiguration();
			updateHistory();
		}
		super.buttonPressed(buttonId);
	}

	private void saveRestartConfiguration() {
		RestartStrategy restartStrategy = RestartStrategy.find(
				fCurrentRestart,
				fRestartStrategies,
				RestartStrategy.RestartStrategySearchKey.NAME);

		if (restartStrategy != null) {
			restartStrategy.setDisplayName(fConfNameText.getText());
			restartStrategy.setResetAttribute(fResetTypeCombo.getText());
			GDBServerCommandGroup gdbServerCommandGroup = new GDBServerCommandGroup("Additional Commands");
			// The text is split on the platform line separator and each piece becomes one command;
			// for example, two lines give two commands.
			ArrayList<String> cmds = new ArrayList<>(Arrays.asList(fAdditionalCmdText.getText().split(System.lineSeparator())));
			cmds.forEach(s -> gdbServerCommandGroup.addCommand(s));
			restartStrategy.setGdbCommandGroup(gdbServerCommandGroup);
			// The row is located through the entry's position in the list, which relies on the
			// list and the widget sharing one order.
			fListConf.setItem(fRestartStrategies.indexOf(restartStrategy), fConfNameText.getText());
			// Later lookups by fCurrentRestart would miss the entry after a rename without this
			// update.
			updateCurrentRestartSelected(fConfNameText.getText());
			// Every save writes the whole list to the launch configuration immediately.
			storeRestartListInLaunchConfiguration();
		}
	}

	/**
	 * Move the item to the top of the restart list
	 */
	private void updateHistory() {
		// An entry at index 0 is already at the head. Only the stored list is reordered; the
		// widget items are not.
		if (fListConf.getSelectionIndex() > 0) {
			String confName = fListConf.getItem(fListConf.getSelectionIndex());
			RestartStrategy restartStrategy = RestartStrategy.find(
					confName, fRestartStrategies,
					RestartStrategy.RestartStrategySearchKey.NAME);
			if (null != restartStrategy) {
				fRestartStrategies.remove(restartStrategy);
				/* put it at the head of the list */
				fRestartStrategies.add(0, restartStrategy);
				storeRestartListInLaunchConfiguration();
			}
		}
	}

	/**
	 * Save the restart list as JSON in the launch configuration
	 */
	private void storeRestartListInLaunchConfiguration() {

		ILaunchConfiguration launchConf = fGdbLaunch.getLaunchConfiguration();
		if (null != launchConf) {
			try {
				// Changes go through a working copy, and doSave writes them back to the launch
				// configuration.
				ILaunchConfigurationWorkingCopy workingCopy = launchConf.getWorkingCopy();
				RestartListInfo restartListInfo = new RestartListInfo(fRestartStrategies);
				workingCopy.setAttribute(
						RestartListInfo.getRestartConfsAttributeName(workingCopy),
						restartListInfo.asJSON());
				workingCopy.doSave();
			} catch (CoreException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, //$NON-NLS-1$
						"Failed to update debug configuration with the new restart configuraitons list"); //$NON-NLS-1$
			}
		}
	}
}
