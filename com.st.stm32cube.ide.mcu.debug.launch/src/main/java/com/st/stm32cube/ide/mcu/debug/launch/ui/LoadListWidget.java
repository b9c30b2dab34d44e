/*
 * Builds an SWT panel that shows an ordered list of load items in a four-column table: a program
 * file, plus whether to build it, download it and load its symbols. Buttons beside the table add,
 * edit, remove and reorder items, and a modal dialog edits a single item. One list field is shared
 * by the table input, every button handler and the label provider. Each handler changes that list,
 * resets the viewer input and then runs the caller's update callback. initializeFrom fills the
 * list from a launch configuration and the main tab's program and project, and
 * getInternalLoadListItems hands the same list back.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo.LoadListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The whole widget tree is built once in the constructor, and the only state kept afterwards is
 * the three instance fields below.
 */
public class LoadListWidget {
	// =======================================================================================================
	// ===== Member attributes
	// =======================================================================================================
	public static final String EMPTY_STRING = "";
	/**
	 * Ordered model behind the table; the list order is the display order and is what the move
	 * buttons change. initializeFrom may point this field at a different list, which is why the
	 * viewer input is set again after every replacement or change.
	 */
	protected List<LoadListItem> fLoadListItems = new ArrayList<>();
	/**
	 * Viewer whose input is fLoadListItems, read through the filtering content provider and
	 * LoadListLabelProvider.
	 */
	protected TableViewer fLoadListViewer;
	/**
	 * Run after every list change so the owning page can refresh its state.
	 */
	private Runnable fUpdateTab;
	
	// =======================================================================================================
	// ===== Constructors
	// =======================================================================================================
	
	/**
	 * Constructor
	 * 
	 * @param parent The composite where the widget will be added
	 * @param onlyEditButton Whether only the edit button should be displayed (false = add, edit and remove buttons)
	 * @param updateTab A runnable to call to ask the parent page to update its state (update the "apply" button)
	 */
	public LoadListWidget(Composite parent, boolean onlyEditButton, Runnable updateTab) {
		this.fUpdateTab = updateTab;
		
		// ===== Preparing loadlist display widget =====
		final Composite baseComposite = new Composite(parent, SWT.NONE);
		{
			// Two columns: the table on the left and the button column on the right.
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(baseComposite);
			// Grabs horizontal space only; the table itself grabs both directions further down.
			GridDataFactory.fillDefaults().grab(true, false).applyTo(baseComposite);
			
			// FULL_SELECTION lets a click anywhere in a row select the item, which every button
			// handler reads through getSelection.
			fLoadListViewer = new TableViewer(baseComposite, SWT.BORDER | SWT.FULL_SELECTION);
			Table table = fLoadListViewer.getTable();
			
			// ---- Columns ----
			TableColumn column;
			
			// Column 0 holds the path text and possibly a marker image; columns 1 to 3 display
			// their flag text as true or false images.
			column = new TableColumn(table, SWT.NONE);
			column.setText("File");
			column.setWidth(350);

			column = new TableColumn(table, SWT.NONE);
			column.setText("Build");
			column.setWidth(100);

			column = new TableColumn(table, SWT.NONE);
			column.setText("Download");
			column.setWidth(100);

			column = new TableColumn(table, SWT.NONE);
			column.setText("Load symbols");
			column.setWidth(100);
			
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			
			// ---- Other ----
			fLoadListViewer.setContentProvider(new ArrayContentProvider() {
				// Items whose isValid is false stay in the list but are hidden, so table rows and
				// list positions can differ. This is why the handlers locate the selected item
				// with indexOf rather than with the table row index.
				@SuppressWarnings("unchecked")
				@Override
				public Object[] getElements(Object inputElement) {
					if (inputElement instanceof List) {
						return ((List<LoadListItem>)inputElement).stream()
								.filter(LoadListItem::isValid)
								.toArray();
					}
					// Any input that is not a List yields an empty table.
					return new Object[0];
				}
			});
			fLoadListViewer.setLabelProvider(new LoadListLabelProvider());
			fLoadListViewer.setInput(fLoadListItems);
			
			// Double-click runs the same edit flow as the Edit button.
			table.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					ISelection selection = fLoadListViewer.getSelection();
					if (selection != null && (selection instanceof IStructuredSelection)) {
						IStructuredSelection structuredSelection = (IStructuredSelection)selection;
						Object objectSelected = structuredSelection.getFirstElement();
						if (objectSelected instanceof LoadListItem) {
							LoadListItem execLoadListItem = (LoadListItem)objectSelected;
							// indexOf matches by equals and returns -1 if the item is no longer in
							// the list, which the bounds check rejects.
							int i = fLoadListItems.indexOf(execLoadListItem);
							if (i >= 0 && i < fLoadListItems.size()) {
								EditLoadDialog dialog = new EditLoadDialog(baseComposite.getShell(), execLoadListItem);
								if (dialog.open() == Dialog.OK) {
									LoadListItem result = dialog.getResult().orElse(null);
									if (result != null) {
										// Removing and then inserting at the same index keeps the
										// edited item in its position.
										fLoadListItems.remove(i);
										fLoadListItems.add(i, result);
									}
								}
							}
						}
					}
					// The input is reset and the callback runs even when nothing changed, for
					// example when the dialog is cancelled or the selection is empty.
					fLoadListViewer.setInput(fLoadListItems);
					fUpdateTab.run();
				}
			});
			// The table takes all remaining space in both directions.
			GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
		}
		
		// ===== Preparing add/edit/remove buttons =====
		final Composite right = new Composite(baseComposite, SWT.NONE);
		{
			GridLayoutFactory.fillDefaults().applyTo(right);
			GridDataFactory.fillDefaults().applyTo(right);
			
			// ---- Button "Add..." ----
			if (!onlyEditButton) {
				// Add, Remove and both move buttons are created only when onlyEditButton is false.
				Button button = new Button(right, SWT.NONE);
				button.setText("Add...");
				GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						EditLoadDialog dialog = new EditLoadDialog(baseComposite.getShell(), null);
						if (dialog.open() == Dialog.OK) {
							LoadListItem result = dialog.getResult().orElse(null);
							if (result != null) {
								// New items are inserted at index 0, so they appear at the top of
								// the table.
								fLoadListItems.add(0, result);
							}
						}
						fLoadListViewer.setInput(fLoadListItems);
						fUpdateTab.run();
					}
				});
			}
			
			// ---- Button "Edit..." (always shown) ----
			{
				// Edit uses the same lookup and in-place replacement as the double-click handler.
				Button button = new Button(right, SWT.NONE);
				button.setText("Edit...");
				GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ISelection selection = fLoadListViewer.getSelection();
						if (selection != null && (selection instanceof IStructuredSelection)) {
							IStructuredSelection structuredSelection = (IStructuredSelection)selection;
							Object objectSelected = structuredSelection.getFirstElement();
							if (objectSelected instanceof LoadListItem) {
								LoadListItem execLoadListItem = (LoadListItem)objectSelected;
								int i = fLoadListItems.indexOf(execLoadListItem);
								if (i >= 0 && i < fLoadListItems.size()) {
									EditLoadDialog dialog = new EditLoadDialog(baseComposite.getShell(), execLoadListItem);
									if (dialog.open() == Dialog.OK) {
										LoadListItem result = dialog.getResult().orElse(null);
										if (result != null) {
											fLoadListItems.remove(i);
											fLoadListItems.add(i, result);
										}
									}
								}
							}
						}
						fLoadListViewer.setInput(fLoadListItems);
						fUpdateTab.run();
					}
				});
			}
			
			if (!onlyEditButton) {
				// ---- Button "Remove" ----
				final Button removeButton = new Button(right, SWT.NONE);
				removeButton.setText("Remove");
				GridDataFactory.fillDefaults().grab(true, false).applyTo(removeButton);
				removeButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ISelection selection = fLoadListViewer.getSelection();
						if (selection != null && (selection instanceof IStructuredSelection)) {
							IStructuredSelection structuredSelection = (IStructuredSelection)selection;
							Object objectSelected = structuredSelection.getFirstElement();
							if (objectSelected instanceof LoadListItem) {
								LoadListItem execLoadListItem = (LoadListItem)objectSelected;
								// Items that come from the main tab cannot be removed; returning
								// here also skips the refresh and the callback.
								if (execLoadListItem.isFromMainTab()) {
									return;
								}
								int i = fLoadListItems.indexOf(execLoadListItem);
								if (i >= 0 && i < fLoadListItems.size()) {
									fLoadListItems.remove(i);
								}
							}
						}
						fLoadListViewer.setInput(fLoadListItems);
						fUpdateTab.run();
					}
				});
				
				// ---- Button "Move up" ----
				Button button = new Button(right, SWT.NONE);
				button.setText("Move up");
				GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ISelection selection = fLoadListViewer.getSelection();
						if (selection != null && (selection instanceof IStructuredSelection)) {
							IStructuredSelection structuredSelection = (IStructuredSelection)selection;
							Object objectSelected = structuredSelection.getFirstElement();
							if (objectSelected instanceof LoadListItem) {
								LoadListItem execLoadListItem = (LoadListItem)objectSelected;
								int i = fLoadListItems.indexOf(execLoadListItem);
								// Rejects the first item and the not-found case (-1). For example,
								// with [A, B, C] and C selected, i is 2, so C is removed and
								// reinserted at 1, giving [A, C, B].
								if (i > 0) {
									fLoadListItems.remove(i);
									fLoadListItems.add(i-1, execLoadListItem);
								}
							}
						}
						fLoadListViewer.setInput(fLoadListItems);
						fUpdateTab.run();
					}
				});
				
				// ---- Button "Move down" ----
				button = new Button(right, SWT.NONE);
				button.setText("Move down");
				GridDataFactory.fillDefaults().grab(true, false).applyTo(button);
				button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
						ISelection selection = fLoadListViewer.getSelection();
						if (selection != null && (selection instanceof IStructuredSelection)) {
							IStructuredSelection structuredSelection = (IStructuredSelection)selection;
							Object objectSelected = structuredSelection.getFirstElement();
							if (objectSelected instanceof LoadListItem) {
								LoadListItem execLoadListItem = (LoadListItem)objectSelected;
								int i = fLoadListItems.indexOf(execLoadListItem);
								// The last item cannot move down; i = size - 1 fails this test,
								// and so does -1.
								if (i >= 0 && i < fLoadListItems.size()-1) {
									fLoadListItems.remove(i);
									fLoadListItems.add(i+1, execLoadListItem);
								}
							}
						}
						fLoadListViewer.setInput(fLoadListItems);
						fUpdateTab.run();
					}
				});
	
				// ---- Listener to enable or not remove button ----
				fLoadListViewer.getTable().addSelectionListener(new SelectionAdapter() {
					// Keeps Remove disabled while a main-tab item is selected. With no selection,
					// enableRemove stays true.
					public void widgetSelected(SelectionEvent e) {
						boolean enableRemove = true;
						ISelection selection = fLoadListViewer.getSelection();
						if (selection != null && (selection instanceof IStructuredSelection)) {
							IStructuredSelection structuredSelection = (IStructuredSelection)selection;
							Object objectSelected = structuredSelection.getFirstElement();
							if (objectSelected instanceof LoadListItem) {
								LoadListItem execLoadListItem = (LoadListItem)objectSelected;
								enableRemove = !execLoadListItem.isFromMainTab();
							}
						}
						removeButton.setEnabled(enableRemove);
					}
				});
			}
		}
	}
	
	/**
	 * Perform parsing of launch configuration to find load list info as well as
	 * initialization of information from main tab.
	 * 
	 * @param launchConfig the launch config to access load list info
	 * @param programName the program name from main tab
	 * @param projectName the project name from main tab
	 * @throws CoreException
	 */
	public void initializeFrom(ILaunchConfiguration launchConfig, String programName, String projectName) throws CoreException {
		// Cleared first so that, if nothing is parsed, the else branch below starts from an empty
		// list.
		fLoadListItems.clear();
		// The load list is read from the launch configuration's attribute map; an empty Optional
		// leaves the list empty.
		LoadListInfo lli = LoadListInfo.parseLoadListInfo(launchConfig.getAttributes()).orElse(null);
		
		if (lli != null) {
			// From here on, the field refers to the list returned by LoadListInfo, and all later
			// edits go to that list.
			fLoadListItems = lli.getInternalItems();
		}

		if (!fLoadListItems.isEmpty()) {
			// Update information coming from main tab
			for (LoadListItem llItem : fLoadListItems) {
				// The main-tab entry takes its path and project from the current main tab values;
				// because of the break, only the first such entry is updated.
				if (llItem.isFromMainTab()) {
					llItem.setPath(programName);
					llItem.setProjectName(projectName);
					break;
				}
			}
		} else {
			// With nothing stored, a single main-tab entry is created: program and project from
			// the main tab, no addresses, no build configuration id, and build, download and
			// load-symbols all set to true.
			fLoadListItems.add(new LoadListItem(true, programName, null, null, projectName, null, true, true, true));
		}
		
		// Required because the field may now refer to a different list object than the one the
		// viewer was given in the constructor.
		fLoadListViewer.setInput(fLoadListItems);
	}
	
	// =======================================================================================================
	// ===== Private utility classes
	// =======================================================================================================
	private class LoadListLabelProvider implements ITableLabelProvider {
		/**
		 * This provider does not notify listeners, so registration is ignored.
		 */
		@Override
		public void addListener(ILabelProviderListener listener) {
			// nothing
		}

		@Override
		public void dispose() {
			// nothing
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// No property change triggers a relabel; updates come from setInput in the handlers.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// nothing
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Flag images are derived from the column text. Column 1 of a main-tab item reads "See
			// Main tab", and a null flag reads "null", so neither of those gets an image.
			String s = getColumnText(element, columnIndex);
			if (s != null
					&& columnIndex >= 1
					&& columnIndex <= 3) {
				if (s.equals("true")) {
					return SWTResourceManager.getImage(Activator.getDefault().getBundle(), "loadlist/true.png");
				} else if (s.equals("false")) {
					return SWTResourceManager.getImage(Activator.getDefault().getBundle(), "loadlist/false.png");
				}
			}
			// The marker in column 0 goes only on the last item that is set to download. For
			// example, with [A download, B no download, C download], A finds C later in the list
			// and returns null, so only C shows the startup image.
			if (columnIndex == 0 && element instanceof LoadListItem) {
				int i = fLoadListItems.indexOf(element);
				if (i >= 0) {
					LoadListItem item = (LoadListItem)element;
					if (item.shouldDownload()) {
						// Check if other items should also be downloaded
						for (int j = i+1; j < fLoadListItems.size(); ++j) {
							if (fLoadListItems.get(j).shouldDownload()) {
								// Some other item (after) is to be downloaded, don't show image
								return null;
							}
						}
						return GDBJtagImages.getStartupTabImage();
					}
				}
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Text stays empty for non-item elements and for any column index outside 0 to 3.
			String text = EMPTY_STRING;
			if (element instanceof LoadListItem) {
				LoadListItem item = (LoadListItem)element;
				switch (columnIndex) {
				case 0:
					// For example, path "Debug/app.elf", project "app" and download address
					// 0x8000000 produce "Debug/app.elf [app]  @ 0x8000000". There are two spaces
					// before "@" because the project suffix ends with a space.
					text = item.getPath();
					if (item.getProjectName() != null) {
						text += " [" + item.getProjectName() + "] ";
					}
					if (item.getDownloadAddress() != null) {
						// %x on an Integer prints its 32-bit two's complement form, so an address
						// stored as -1 displays as 0xffffffff.
						text += " @ " + String.format("0x%x", item.getDownloadAddress());
					}
					if (item.getSymbolAddress() != null) {
						text += " symbols @ " + String.format("0x%x", item.getSymbolAddress());
					}
					break;
				case 1:
					if (item.isFromMainTab()) {
						text = "See Main tab";
					} else {
						// Boolean concatenation gives "true", "false" or "null", and
						// getColumnImage maps only the first two to images.
						text = item.shouldPerformBuild() + "";
					}
					break;
				case 2:
					text = item.shouldDownload() + "";
					break;
				case 3:
					text = item.shouldLoadSymbols() + "";
					break;
				}
			}
			return text;
		}
	}
	
	/**
	 * Dialog used for both adding and editing: with a null item it starts blank, otherwise it is
	 * pre-filled, and it produces a new LoadListItem rather than changing the given one.
	 */
	private class EditLoadDialog extends Dialog {
		/**
		 * Set only in okPressed, so it stays null when the dialog is cancelled and getResult is
		 * then empty.
		 */
		private LoadListItem fResult = null;
		/**
		 * Null means add mode; otherwise it is the item whose values pre-fill the widgets.
		 */
		private LoadListItem fEditThis = null;
		
		// ===== Widgets =====
		private Label fTopLabel;
		private Text fProgramPath;
		private Text fDownloadOffset;
		private Text fSymbolAddress;
		
		private Combo fProjectName;
		private Combo fBuildConfigName;
		
		private Button fPerformBuild;
		private Button fDownload;
		private Button fLoadSymbols;
		
		protected EditLoadDialog(Shell parentShell, LoadListItem editThis) {
			super(parentShell);
			fEditThis = editThis;
		}
		
		@Override
		protected boolean isResizable() {
			return true;
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			getShell().setText("Add/Edit item");
			Composite composite= (Composite)super.createDialogArea(parent);
			// Two columns: a caption on the left and its control on the right.
			GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
			
			// Spans both columns; updateButtons writes informational messages here.
			fTopLabel = new Label(composite, SWT.NONE);
			GridDataFactory.fillDefaults().span(2, 1).applyTo(fTopLabel);
			
			new Label(composite, SWT.NONE).setText("Project:");
			// Read-only, so a project can only be picked from the workspace list built below.
			fProjectName = new Combo(composite, SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fProjectName);
			
			final Label buildConfigurationLabel = new Label(composite, SWT.NONE);
			buildConfigurationLabel.setText("Build configuration:");
			fBuildConfigName = new Combo(composite, SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fBuildConfigName);
			
			new Label(composite, SWT.NONE).setText("Program path:");
			fProgramPath = new Text(composite, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fProgramPath);
			
			// An empty label fills the caption column so the browse button lines up under the path
			// field.
			new Label(composite, SWT.NONE);
			Button browseFS = new Button(composite, SWT.NONE);
			browseFS.setText("File system...");
			
			fPerformBuild = new Button(composite, SWT.CHECK);
			fPerformBuild.setText("Perform build");
			GridDataFactory.fillDefaults().span(2, 1).applyTo(fPerformBuild);
			
			// ---- Download ----
			Composite downloadComp = new Composite(composite, SWT.NONE);
			// Three columns: an empty indent cell, the offset caption and the offset text field.
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(downloadComp);
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(downloadComp);
			
			fDownload = new Button(downloadComp, SWT.CHECK);
			fDownload.setText("Download");
			// The checkbox spans all three columns, so the indented offset row sits beneath it.
			GridDataFactory.fillDefaults().span(3, 1).applyTo(fDownload);

			new Label(downloadComp, SWT.NONE);
			final Label downloadOffsetLabel = new Label(downloadComp, SWT.NONE);
			downloadOffsetLabel.setText("Use download offset (hex)");
			fDownloadOffset = new Text(downloadComp, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fDownloadOffset);
			
			// ---- Load symbols ----
			Composite symbolComp = new Composite(composite, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(symbolComp);
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(symbolComp);
			
			fLoadSymbols = new Button(symbolComp, SWT.CHECK);
			fLoadSymbols.setText("Load symbols");
			GridDataFactory.fillDefaults().span(3, 1).applyTo(fLoadSymbols);
			
			new Label(symbolComp, SWT.NONE);
			final Label symbolAddressLabel = new Label(symbolComp, SWT.NONE);
			symbolAddressLabel.setText("Use symbol address (hex)");
			fSymbolAddress = new Text(symbolComp, SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fSymbolAddress);
			
			
			// ---- Finalizing ----
			{
				// Get the projects
				List<String> projNames = new ArrayList<>();
				// A blank first entry lets the user choose no project.
				projNames.add(EMPTY_STRING);
				// Fill the list with the project available in the workspace
				for (IProject proj : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
					try {
						// Only open projects with the CDT C nature are listed.
						if (proj.isOpen() && proj.hasNature("org.eclipse.cdt.core.cnature")) {
							projNames.add(proj.getName());
						}
					} catch (CoreException e) {
						// A project whose nature cannot be read is logged and left out of the
						// list.
						MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Failed to check project nature for load list");
					}
				}
				fProjectName.setItems(projNames.toArray(new String[] {}));
				
				// New items start with download and load-symbols checked and perform-build
				// unchecked; an edited item's values override these below.
				fDownload.setSelection(true);
				fLoadSymbols.setSelection(true);
				
				if (fEditThis != null) {
					Map<String, String> buildConfigs = new HashMap<>();
					if (fEditThis.getPath() != null) {
						fProgramPath.setText(fEditThis.getPath());
					}
					if (fEditThis.getProjectName() != null) {
						// Setting the text of the read-only combo selects the matching entry; it
						// must happen before getBuildConfigIdToNameMap, which reads this combo.
						fProjectName.setText(fEditThis.getProjectName());
						
						// Fill build config list with items related to selected project
						List<String> configs = new ArrayList<>();
						configs.add(EMPTY_STRING);
						buildConfigs = getBuildConfigIdToNameMap();
						configs.addAll(buildConfigs.values());
						fBuildConfigName.setItems(configs.toArray(new String[] {}));
					}
					if (fEditThis.getBuildConfigId() != null) {
						// buildConfigs stays empty when the item has no project, so name is null
						// and the configuration combo is left blank.
						String name = buildConfigs.get(fEditThis.getBuildConfigId());
						if (name != null) {
							fBuildConfigName.setText(name);
						}
					}
					if (fEditThis.getDownloadAddress() != null) {
						// Addresses are shown as 0x-prefixed hex, which okPressed and
						// isValidHexOrEmpty accept back.
						fDownloadOffset.setText(String.format("0x%x", fEditThis.getDownloadAddress()));
					}
					if (fEditThis.getSymbolAddress() != null) {
						fSymbolAddress.setText(String.format("0x%x", fEditThis.getSymbolAddress()));
					}
					if (fEditThis.shouldPerformBuild() != null) {
						fPerformBuild.setSelection(fEditThis.shouldPerformBuild().booleanValue());
					}
					if (fEditThis.shouldDownload() != null) {
						fDownload.setSelection(fEditThis.shouldDownload().booleanValue());
					}
					if (fEditThis.shouldLoadSymbols() != null) {
						fLoadSymbols.setSelection(fEditThis.shouldLoadSymbols().booleanValue());
					}
					
					// A main-tab item takes its path, project and build settings from the main
					// tab, so only the download and symbol options stay editable here.
					if (fEditThis.isFromMainTab()) {
						// Is from main tab, disable widgets not useful
						fProgramPath.setEnabled(false);
						fProjectName.setEnabled(false);
						fBuildConfigName.setEnabled(false);
						fBuildConfigName.setVisible(false);
						buildConfigurationLabel.setVisible(false);
						browseFS.setEnabled(false);
						browseFS.setVisible(false);
						fPerformBuild.setEnabled(false);
						fPerformBuild.setVisible(false);
					}
				}
				
				// ===== LISTENERS =====
				fProjectName.addSelectionListener(new SelectionAdapter() {
					// Choosing a project reloads its configuration names behind a blank entry and
					// clears the program path, since a path from another project no longer
					// applies.
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Fill build config list with items related to selected project
						List<String> configs = new ArrayList<>();
						configs.add(EMPTY_STRING);
						configs.addAll(getBuildConfigIdToNameMap().values());
						fBuildConfigName.setItems(configs.toArray(new String[] {}));
						fProgramPath.setText(EMPTY_STRING);
					}
				});
				
				// Choosing a configuration derives the program path from it and turns on
				// perform-build; any other combo text turns perform-build off.
				fBuildConfigName.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						boolean doBuild  = false;
						String projectName = fProjectName.getText();
						String buildConfigName = fBuildConfigName.getText();
						// Both a project and a configuration name are needed before a build
						// artifact path can be derived.
						if (projectName != null && !projectName.isEmpty()
								&& buildConfigName != null && !buildConfigName.isEmpty()) {
							IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
							if (project != null) {
								IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
								IConfiguration[] configurations = bi.getManagedProject().getConfigurations();
								IConfiguration config = null;
								for (IConfiguration c : configurations) {
									// Configurations are matched by display name, and the first
									// match wins.
									if (c.getName().equals(buildConfigName)) {
										config = c;
										break;
									}
								}
								if (config != null) {
									String programPath = "";
									try {
										// Expands the build directory, artifact prefix and
										// artifact name in the configuration's context; undefined
										// macros expand to an empty string.
										programPath = ManagedBuildManager
												.getBuildMacroProvider()
												.resolveValue	(
																	"${PWD}/${BuildArtifactFilePrefix}${BuildArtifactFileName}",
																	"", // value used for undefined macros
																	" ", // delimiter for lists
																	IBuildMacroProvider.CONTEXT_CONFIGURATION,
																	config
												);
										
										IPath path = Path.fromOSString(programPath);
										// Makes the artifact path project-relative. For example,
										// with the project at /ws/app, /ws/app/Debug/app.elf
										// becomes "Debug/app.elf".
										path = path.makeRelativeTo(project.getLocation());
										programPath = path.toPortableString();
									} catch (BuildMacroException e1) {
										// On failure the path stays empty, so the path field is
										// cleared while perform-build is still turned on.
										MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e1, "Failed to resolve program path from build configuration " + config.getName() + " for project " + project.getName());
									}
									fProgramPath.setText(programPath);
									doBuild = true;
								}
							}
						}
						fPerformBuild.setEnabled(doBuild);
						fPerformBuild.setSelection(doBuild);
						// The path may have changed, so the OK state is re-evaluated.
						updateButtons();
					}
				});
				
				browseFS.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// File-system browse for an ELF or AXF file.
						FileDialog fileDialog = new FileDialog(getShell());
	
						fileDialog.setFilterExtensions(new String[] { "*.elf", "*.axf" });
						// The current project and path are combined through
						// LoadListItem.getAbsolutePath to pre-select the current file in the
						// dialog.
						String programPath = LoadListItem.getAbsolutePath(fProjectName.getText(), fProgramPath.getText());
	
						if (!programPath.isEmpty()) {
							fileDialog.setFileName(programPath);
						} else {
							// With no current file, the dialog opens in the workspace root
							// directory.
							String path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + "/";
							fileDialog.setFilterPath(path);
						}
						String result = fileDialog.open();
						if (result != null) {
							// The chosen absolute path replaces the field, and project and
							// configuration are cleared so the item is no longer tied to a project
							// build.
							fProgramPath.setText(result);
							fBuildConfigName.setText(EMPTY_STRING);
							fProjectName.setText(EMPTY_STRING);
							updateButtons();
						}
					}
				});
				
				fDownload.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The offset field and its label follow the Download checkbox.
						fDownloadOffset.setEnabled(fDownload.getSelection());
						downloadOffsetLabel.setEnabled(fDownload.getSelection());
					}
				});
				// Typed input passes through HexTextVerifyListener, and every change re-runs
				// updateButtons so OK reflects whether the offset is valid.
				fDownloadOffset.addVerifyListener(new HexTextVerifyListener());
				fDownloadOffset.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						updateButtons();
					}
				});
				
				fLoadSymbols.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						fSymbolAddress.setEnabled(fLoadSymbols.getSelection());	
						symbolAddressLabel.setEnabled(fLoadSymbols.getSelection());
					}
				});
				fSymbolAddress.addVerifyListener(new HexTextVerifyListener());
				fSymbolAddress.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						updateButtons();
					}
				});
			}
			
			// Runs before the button bar exists; getButton returns null then, which updateButtons
			// checks, and createButtonBar runs it again once OK exists.
			updateButtons();
			return composite;
		}
		
		/**
		 * Maps configuration id to display name for the project currently shown in the combo; the
		 * result is empty when no project is selected.
		 */
		private Map<String, String> getBuildConfigIdToNameMap() {
			Map<String, String> idToNameMap = new HashMap<>();
			String projectName = fProjectName.getText();
			if (projectName != null && !projectName.isEmpty()) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				if (project != null) {
					IManagedBuildInfo bi = ManagedBuildManager.getBuildInfo(project);
					IConfiguration[] configurations = bi.getManagedProject().getConfigurations();
					for (IConfiguration c : configurations) {
						idToNameMap.put(c.getId(), c.getName());
					}
				}
			}
			return idToNameMap;
		}
		
		@Override
		protected Control createButtonBar(Composite parent) {
			Control control = super.createButtonBar(parent);
			updateButtons();
			return control;
		}
		
		@Override
		protected void okPressed() {
			// New items are never main-tab items; an edited item keeps its main-tab status.
			boolean isFromMainTab = false;
			
			if (fEditThis != null) {
				isFromMainTab = fEditThis.isFromMainTab();
			}
			String programPath = getString(fProgramPath);
			String downloadAddress = getString(fDownloadOffset);
			String symbolAddress = getString(fSymbolAddress);
			String projectName = fProjectName.getText();
			String buildConfigName = fBuildConfigName.getText();
			
			String buildConfigId = null;
			// Reverse lookup from the chosen name back to a configuration id; a blank or unknown
			// name leaves the id null.
			for (Map.Entry<String, String> e : getBuildConfigIdToNameMap().entrySet()) {
				if (e.getValue().equals(buildConfigName)) {
					buildConfigId = e.getKey();
					break;
				}
			}
			
			Integer downloadAddressInteger = null;
			
			if (downloadAddress != null) {
				// Removes the 0x prefix and any remaining x. For example, "0x8000000" becomes
				// "8000000" and parses to 134217728. Unsigned parsing accepts up to FFFFFFFF,
				// which is stored as the Integer -1.
				String downloadAddressShort = downloadAddress.replace("0x", "").replace("x", "");
				try {
					downloadAddressInteger = Integer.parseUnsignedInt(downloadAddressShort, 16);
				} catch (NumberFormatException e) {
					// On a bad offset the user is warned and the item is still created, just
					// without a download address.
					MessageDialog.openWarning(getShell(), "Bad download offset", "The download offset '" + downloadAddress + "' is not a valid HEX address. Value is ignored.");
				}
			}
			
			Integer symbolAddressInteger = null;
			
			if (symbolAddress != null) {
				String symbolAddressShort = symbolAddress.replace("0x", "").replace("x", "");
				try {
					symbolAddressInteger = Integer.parseUnsignedInt(symbolAddressShort, 16);
				} catch (NumberFormatException e) {
					MessageDialog.openWarning(getShell(), "Bad symbol address", "The symbol address '" + symbolAddress + "' is not a valid HEX address. Value is ignored.");
				}
			}
			
			if (programPath != null && programPath.isEmpty()) {
				programPath = null;
			}
			// The blank combo entry becomes null, meaning no project.
			if (projectName != null && projectName.isEmpty()) {
				projectName = null;
			}
			if (buildConfigId != null && buildConfigId.isEmpty()) {
				buildConfigId = null;
			}
			
			// Argument order: main-tab flag, path, download address, symbol address, project,
			// configuration id, then the build, download and load-symbols flags.
			fResult = new LoadListItem(
					isFromMainTab,
					programPath,
					downloadAddressInteger, symbolAddressInteger,
					projectName,
					buildConfigId,
					fPerformBuild.getSelection(), fDownload.getSelection(),fLoadSymbols.getSelection()
					);
			// The base implementation closes the dialog with OK, so fResult must be set before
			// this call.
			super.okPressed();
		}
		
		/**
		 * OK is enabled only when the program path is non-empty and both address fields hold valid
		 * hex or are empty. The top label is rebuilt from scratch on each call.
		 */
		private void updateButtons() {
			boolean enableOk = true;
			List<String> topMsg = new ArrayList<>();
			
			if (fEditThis != null && fEditThis.isFromMainTab()) {
				topMsg.add("Some properties of this item can only\nbe changed in the \"Main\" tab.");
			}
			
			if (fProgramPath.getText().isEmpty()) {
				enableOk = false;
			}
			
			if (!isValidHexOrEmpty(fDownloadOffset.getText())) {
				// Not a valid hex address
				enableOk = false;
			}
			if (!isValidHexOrEmpty(fSymbolAddress.getText())) {
				// Not a valid hex address
				enableOk = false;
			}
			
			
			// Messages are joined with spaces, so an empty list clears the label.
			fTopLabel.setText(String.join(" ", topMsg));
			
			// Null while the button bar has not been created yet.
			Button okButton = getButton(IDialogConstants.OK_ID);
			if (okButton != null) {
				okButton.setEnabled(enableOk);
			}
		}
		
		private boolean isValidHexOrEmpty(String address) {
			if (address != null) {
				// For example, "0x1A" becomes "1A" and is valid, "0xG" fails, and both "" and "0x"
				// reduce to the empty string and count as valid.
				address = address.replace("0x", "").replace("x", "");
				try {
					if (!address.isEmpty()) {
						// Values wider than 32 bits fail, so "100000000" (nine hex digits) is
						// rejected just like non-hex text.
						Integer.parseUnsignedInt(address, 16);
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Get the text from a Text Widget, handling empty and null cases (returns null)
		 * @return the text of the widget or null if empty
		 */
		private String getString(Text textWidget) {
			// Surrounding whitespace is trimmed, so a field holding only spaces counts as empty.
			String tmp = textWidget.getText();
			if (tmp != null) {
				tmp = tmp.trim();
				if (tmp.isEmpty()) {
					return null;
				}
			}
			return tmp;
		}
		
		/**
		 * Get the result of editing or adding a new {@link LoadListItem}, or an empty Optional if the
		 * edit/add did not complete.
		 * 
		 * @return the result (Optional)
		 */
		public Optional<LoadListItem> getResult() {
			// Empty when the dialog was cancelled, because fResult is assigned only in okPressed.
			return Optional.ofNullable(fResult);
		}
	}
	
	/**
	 * Get the load list items, with internal items and not copies. The items in this list
	 * are the items that are modified when the user validates editing.
	 * 
	 * @return the list of items
	 */
	public List<LoadListItem> getInternalLoadListItems() {
		// Returns the field itself, so callers see the handlers' edits. initializeFrom can replace
		// the field, so a reference taken before that call may no longer be the list shown in the
		// table.
		return fLoadListItems;
	}
}
