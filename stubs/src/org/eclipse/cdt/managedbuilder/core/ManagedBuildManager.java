/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Managed build information read from the project's .cproject: its build configurations (id, name, artifact)
 * and the options of their tool chains (superClass and value).
 */
public class ManagedBuildManager {

	/**
	 * This stub parses .cproject itself and gives null if the file is missing or unreadable. It
	 * takes the first configuration listed as the default, not the one CDT marks as active.
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource.getProject();
		IFile cproject = project.getFile(".cproject"); //$NON-NLS-1$
		if (!cproject.exists()) {
			return null;
		}
		List<IConfiguration> configurations = new ArrayList<>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject.getLocation().toFile())
					.getElementsByTagName("configuration"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				if (element.hasAttribute("name") && element.hasAttribute("id")) { //$NON-NLS-1$ //$NON-NLS-2$
					configurations.add(configuration(project, element));
				}
			}
		} catch (Exception e) {
			return null;
		}
		IManagedProject managedProject = new IManagedProject() {
			@Override
			public IConfiguration[] getConfigurations() {
				return configurations.toArray(new IConfiguration[configurations.size()]);
			}

			@Override
			public IConfiguration getConfiguration(String id) {
				return configurations.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
			}
		};
		return new IManagedBuildInfo() {
			@Override
			public IManagedProject getManagedProject() {
				return managedProject;
			}

			@Override
			public IConfiguration getDefaultConfiguration() {
				return configurations.isEmpty() ? null : configurations.get(0);
			}
		};
	}

	private static IConfiguration configuration(IProject project, Element element) {
		Map<String, String> options = new HashMap<>();
		NodeList nodes = element.getElementsByTagName("option"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			Element option = (Element) nodes.item(i);
			// Options under the configuration, tools included, share one map keyed by the exact
			// superClass. A later duplicate wins.
			options.put(option.getAttribute("superClass"), option.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new IConfiguration() {
			@Override
			public String getId() {
				return element.getAttribute("id"); //$NON-NLS-1$
			}

			@Override
			public String getName() {
				return element.getAttribute("name"); //$NON-NLS-1$
			}

			@Override
			public String getArtifactName() {
				String name = element.getAttribute("artifactName"); //$NON-NLS-1$
				return name.isEmpty() ? project.getName() : name.replace("${ProjName}", project.getName()); //$NON-NLS-1$
			}

			@Override
			public String getArtifactExtension() {
				return element.getAttribute("artifactExtension"); //$NON-NLS-1$
			}

			@Override
			public IResource getOwner() {
				return project;
			}

			@Override
			public IToolChain getToolChain() {
				return id -> options.containsKey(id) ? () -> options.get(id) : null;
			}
		};
	}

	/** Resolves the build macros of a configuration: PWD (its build folder), the artifact name and prefix. */
	public static IBuildMacroProvider getBuildMacroProvider() {
		// This stub ignores listDelimiter and contextType and knows only PWD, ProjName and the
		// artifact file name and prefix, with the prefix always empty. Any other macro gives
		// nonexistentMacrosValue.
		return (value, nonexistentMacrosValue, listDelimiter, contextType, contextData) -> {
			if (!(contextData instanceof IConfiguration)) {
				throw new BuildMacroException(new Status(IStatus.ERROR, "cdt.standin", "No configuration to resolve " + value)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			IConfiguration config = (IConfiguration) contextData;
			String extension = config.getArtifactExtension();
			Map<String, String> macros = new HashMap<>();
			macros.put("PWD", config.getOwner().getLocation().append(config.getName()).toOSString()); //$NON-NLS-1$
			macros.put("BuildArtifactFilePrefix", ""); //$NON-NLS-1$ //$NON-NLS-2$
			macros.put("BuildArtifactFileName", config.getArtifactName() + (extension.isEmpty() ? "" : "." + extension)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			macros.put("ProjName", config.getOwner().getName()); //$NON-NLS-1$
			StringBuilder result = new StringBuilder();
			int start = 0;
			for (int i = value.indexOf("${"); i >= 0; i = value.indexOf("${", start)) { //$NON-NLS-1$ //$NON-NLS-2$
				int end = value.indexOf('}', i);
				result.append(value, start, i).append(macros.getOrDefault(value.substring(i + 2, end), nonexistentMacrosValue));
				start = end + 1;
			}
			return result.append(value.substring(start)).toString();
		};
	}
}
