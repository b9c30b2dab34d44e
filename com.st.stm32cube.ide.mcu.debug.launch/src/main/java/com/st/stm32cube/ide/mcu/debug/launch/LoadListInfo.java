/*
 * Holds the extra images to download or whose symbols to load for a launch, stored as JSON in a
 * launch configuration attribute and read back with Gson. getPrimaryItem picks one item from the
 * list and getAdditionalItems returns all the others, so callers can treat the primary image apart
 * from the rest. Each item turns its path into an absolute one by first expanding Eclipse string
 * variables and then, if the path is still relative, resolving it inside the named workspace
 * project.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * A bean class to be stored on a launch config containing extra images to load/symbols to add.
 */
public class LoadListInfo {

	/**
	 * Gson writes this list under the JSON key fItems. getInternalItems returns this same list, so
	 * changes made by callers change this object.
	 */
	private ArrayList<LoadListItem> fItems = new ArrayList<>();

	public LoadListInfo() {
		super();
	}
	
	public ArrayList<LoadListItem> getInternalItems() {
		return fItems;
	}
	
	public Optional<LoadListItem> getPrimaryItem() {
		
		// Scans from the end so the last download item wins; with items 0 and 2 marked for
		// download, item 2 is primary.
		for(int i = fItems.size(); i > 0; i--) {
			LoadListItem item = fItems.get(i -1);
			if( item.shouldDownload() ) {
				return Optional.of(item);
			}
		}
		
		// Runs only when no item is marked for download, and picks the last item that loads
		// symbols.
		for(int i = fItems.size(); i > 0; i--) {
			LoadListItem item = fItems.get(i -1);
			if( item.shouldLoadSymbols() ) {
				return Optional.of(item);
			}
		}
		
		
		return Optional.empty();
	}
	
	public List<LoadListItem> getAdditionalItems() {
		// With no primary item the filter compares against null, so every item is kept. The
		// comparison is by identity, so an equal but separate item is not removed.
		LoadListItem primaryItem = getPrimaryItem().orElse(null);
		return fItems.stream()
			.filter( item -> item != primaryItem)
			.collect(Collectors.toList());
	}

	public String asJSON() {	
		return new Gson().toJson(this);	
	}
	
	public static Optional<LoadListInfo> parseLoadListInfo(Map<String, Object> attributes) {
		
		// A missing or empty attribute gives an empty Optional and skips JSON parsing.
		String loadListJson = CDebugUtils.getAttribute(attributes, "com.st.stm32cube.ide.mcu.debug.launch.loadList", /* default= */"");
		if( loadListJson == null || loadListJson.isEmpty()) {
			return Optional.empty();
		}
		
		try {
		LoadListInfo info = new Gson().fromJson(loadListJson, LoadListInfo.class);
			
		// ofNullable guards against Gson returning null for the text.
		return Optional.ofNullable(info);
		} catch( JsonSyntaxException e ) {
			// Only syntax errors are caught; the bad text is logged and an empty Optional is
			// returned.
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Failed to parse load list information: "+loadListJson);
		}
		
		return Optional.empty();
		
	}

	/**
	 * A bean class used to store information about an extra image that should be loaded.
	 */
	public static class LoadListItem {
		/** indicates if the item was generated from the main tab. */
		private Boolean fIsFromMainTab;
		/** Image file path, might be absolute or relative to project. */
		private String fPath;
		/** The address to download the image at */
		private Integer fDownloadAddress;
		/** The address to use for loading symbols */
		private Integer fSymbolAddress;
		private String fProjectName;
		private String fBuildConfigId;
		private Boolean fPerformBuild;
		private Boolean fDownload;
		private Boolean fLoadSymbols;

		public LoadListItem(boolean isFromMainTab, String path, Integer downloadAddress, Integer symbolAddress,
				String projectName, String buildConfigId, Boolean performBuild, Boolean download, Boolean loadSymbols) {
			super();
			
			this.fIsFromMainTab = isFromMainTab;
			this.fPath = path;
			this.fDownloadAddress = downloadAddress;
			this.fSymbolAddress = symbolAddress;
			this.fProjectName = projectName;
			this.fBuildConfigId = buildConfigId;
			this.fPerformBuild = performBuild;
			this.fDownload = download;
			this.fLoadSymbols = loadSymbols;
			
		}

		public String getAbsolutePath() {
			return getAbsolutePath(fProjectName, fPath);
		}

		/**
		 * Variable substitution runs first; if it fails, the raw path is kept and logged. An
		 * absolute result is returned as it is. A relative one, such as "Debug/app.elf" with
		 * project "app", becomes the file's location inside that project. A blank project name or
		 * empty path returns the substituted path unchanged.
		 */
		public static String getAbsolutePath(String projName, String path) {
			
			String absPath = path;
			try {
				IStringVariableManager strMgr = VariablesPlugin.getDefault().getStringVariableManager();
				absPath = strMgr.performStringSubstitution(absPath);
			} catch (CoreException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e,
						"Failed to resolve path '"+path+"'");
			}

			try {
				if( Paths.get(absPath).isAbsolute()) {
					return absPath;
				}
			} catch( InvalidPathException e ) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, "Invalid path '"+absPath+"'");
			}
			
			if( projName == null ||projName.trim().isEmpty() || absPath == null || absPath.isEmpty()) {
				return absPath;
			}
			
			IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
			if( eclipseProject != null ) {
				return eclipseProject.getFile(absPath).getLocation().toOSString();
			}
			
			return absPath;
		}

		public Boolean isFromMainTab() {
			return fIsFromMainTab;
		}

		public String getPath() {
			return fPath;
		}

		public Integer getDownloadAddress() {
			return fDownloadAddress;
		}

		public Integer getSymbolAddress() {
			return fSymbolAddress;
		}

		public String getProjectName() {
			return fProjectName;
		}

		public String getBuildConfigId() {
			return fBuildConfigId;
		}

		public Boolean shouldPerformBuild() {
			return fPerformBuild;
		}
		
		public Boolean shouldDownload() {
			return fDownload;
		}
		
		public Boolean shouldLoadSymbols() {
			return fLoadSymbols;
		}
		
		public void setPath(String path) {
			this.fPath = path;
		}

		public void setProjectName(String projectName) {
			this.fProjectName = projectName;
		}

		/**
		 * Only items from the main tab are checked, and every other item is valid. A main-tab item
		 * is invalid only when both its path and its project name are null or blank.
		 */
		public boolean isValid() {

			/*
			 * an item from the main tab is valid if its path or its project name is not empty
			 */
			
			if( isFromMainTab() ) {
				if(fPath == null || fPath.trim().isEmpty()) {
					
					if(fProjectName == null || fProjectName.trim().isEmpty()) {
						return false;
					}
					
				}
			}
			
			return true;
		}
	}


}
