/*
 * Creates the SWT image of each bundle entry once and returns that same instance on later calls,
 * keyed by bundle symbolic name and entry path.
 */
package com.st.stm32cube.ide.common.ui.oss.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/** Images of bundle entries, created once and kept. */
public class SWTResourceManager {

	private static final Map<String, Image> IMAGES = new ConcurrentHashMap<>();

	public static Image getImage(Bundle bundle, String path) {
		// A missing entry yields null, which computeIfAbsent does not store, so it is looked up
		// again on the next call.
		return IMAGES.computeIfAbsent(bundle.getSymbolicName() + '/' + path, key -> {
			java.net.URL url = bundle.getEntry(path);
			return url == null ? null : ImageDescriptor.createFromURL(url).createImage();
		});
	}
}
