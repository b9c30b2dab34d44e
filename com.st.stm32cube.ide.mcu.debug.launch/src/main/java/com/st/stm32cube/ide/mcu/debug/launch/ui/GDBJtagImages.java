/*
 * Supplies the icons for the debugger and startup launch tabs, each loaded through
 * SWTResourceManager from a gif path inside this plug-in's bundle.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;

import org.eclipse.swt.graphics.Image;

public class GDBJtagImages {

  public static Image getDebuggerTabImage() {
    return SWTResourceManager
        .getImage(Activator.getDefault().getBundle(), "view16/debugger_tab.gif");
  }

  public static Image getStartupTabImage() {
    return SWTResourceManager
        .getImage(Activator.getDefault().getBundle(), "view16/startup_tab.gif");
  }

}
