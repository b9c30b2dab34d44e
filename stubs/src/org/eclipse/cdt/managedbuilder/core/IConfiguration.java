/* Stand-in for Eclipse CDT (not CDT itself): only the members the STM32 debug launch plug-in calls, see README. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IConfiguration {
	String getId();

	String getName();

	String getArtifactName();

	String getArtifactExtension();

	IResource getOwner();

	IToolChain getToolChain();
}
