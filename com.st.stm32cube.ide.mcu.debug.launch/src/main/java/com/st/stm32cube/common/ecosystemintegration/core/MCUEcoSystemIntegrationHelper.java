package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The CubeMX integration: the .ioc file of a project and whether the code was generated after its last change.
 */
public class MCUEcoSystemIntegrationHelper {

	/**
	 * The single shared instance. The class has no fields, so callers can share it.
	 */
	private static final MCUEcoSystemIntegrationHelper IOC_GENERATOR = new MCUEcoSystemIntegrationHelper();

	public static MCUEcoSystemIntegrationHelper getIocGenerator() {
		return IOC_GENERATOR;
	}

	/** The .ioc file of the project: the one named after it, else the first at its root. */
	public IFile getIocHandle(IProject project) {
		IFile ioc = project.getFile(project.getName() + ".ioc"); //$NON-NLS-1$
		try {
			for (IResource member : project.members()) {
				// The ioc.exists() check keeps a file named after the project. Otherwise the first
				// .ioc member at the root wins, because once chosen it exists and later members
				// are skipped.
				if (!ioc.exists() && member instanceof IFile && "ioc".equals(member.getFileExtension())) { //$NON-NLS-1$
					ioc = (IFile) member;
				}
			}
		} catch (CoreException e) {
			// closed project: the default name
		}
		// When no .ioc file is found, the handle to the project-named file is returned, and it
		// does not exist.
		return ioc;
	}

	/** The code is in sync when no .ioc change is newer than the newest C source or header of the project. */
	public boolean isIocInSyncWithSourceCode(IProject project) {
		IFile ioc = getIocHandle(project);
		if (!ioc.exists()) {
			return true;
		}
		AtomicLong newestSource = new AtomicLong(IResource.NULL_STAMP);
		try {
			project.accept(resource -> {
				if (resource instanceof IFile && ("c".equals(resource.getFileExtension()) || "h".equals(resource.getFileExtension()))) { //$NON-NLS-1$ //$NON-NLS-2$
					newestSource.set(Math.max(newestSource.get(), resource.getLocalTimeStamp()));
				}
				return true;
			});
		} catch (CoreException e) {
			// A failed walk counts as out of sync, so the caller asks the user before debugging.
			return false;
		}
		// Equal stamps count as in sync. With no .c or .h file the value stays NULL_STAMP, so an
		// existing .ioc is out of sync.
		return ioc.getLocalTimeStamp() <= newestSource.get();
	}
}
