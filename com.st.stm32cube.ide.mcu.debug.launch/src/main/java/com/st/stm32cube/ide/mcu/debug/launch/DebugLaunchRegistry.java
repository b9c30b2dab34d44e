/*
 * Reads contributions to two extension points once, when the shared instance is first built, and
 * groups each by an integer key taken from its attributes. Debug configuration UI elements are
 * keyed by level and returned either for one level or for all levels together. Pre-launch actions
 * are keyed by order and returned flattened in ascending order. Classes are instantiated while
 * loading. A contribution whose key fails to parse, or whose class cannot be created, is logged
 * and skipped while the scan goes on.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;
import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Extension points lookup.
 */
public class DebugLaunchRegistry {

    // Custom DebugConfig element extensions
    private static final String CUSTOM_CONFIG_EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.debug.launch.configurationUiElement"; //$NON-NLS-1$
    private static final String CUSTOM_CONFIG_ELEMENT = "debugConfigElement"; //$NON-NLS-1$
    private static final String CUSTOM_CONFIG_ELEMENT_CLASS = "class"; //$NON-NLS-1$
    private static final String CUSTOM_CONFIG_ELEMENT_LEVEL = "level"; //$NON-NLS-1$
    
    // PreLaunch extensions
    private static final String PRE_LAUNCH_EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.debug.launch.preLaunch"; //$NON-NLS-1$
    private static final String PRE_LAUNCH_ELEMENT = "preLaunch"; //$NON-NLS-1$
    private static final String PRE_LAUNCH_CLASS = "class"; //$NON-NLS-1$
    private static final String PRE_LAUNCH_ORDER = "order"; //$NON-NLS-1$
    
    
    /**
     * Created by getInstance on the first call; later calls return the same object, and
     * loadExtensions is never run again.
     */
    private static DebugLaunchRegistry instance;
    
    /**
     * Maps a level to the elements declared at that level; it is a HashMap, so iterating across
     * levels follows no key order.
     */
    private Map<Integer, Set<IGenericDebugConfigElement>> customDebugConfigElements;
    /**
     * Maps an order key to the pre-launch actions that share it; it is a TreeMap so that values()
     * walks keys in ascending numeric order, which getOrderedPreLaunches relies on.
     */
    private Map<Integer, Set<IPreLaunch>> preLaunches;
    
    public static DebugLaunchRegistry getInstance() {
        if (instance == null) {
            instance = new DebugLaunchRegistry();
        }
        return instance;
    }
    
    private DebugLaunchRegistry() {
        customDebugConfigElements = new HashMap<>();
        preLaunches = new TreeMap<>();
        loadExtensions();
    }
    
    private void loadExtensions() {
        
        final IExtensionRegistry reg = Platform.getExtensionRegistry();
        // Custom DebugConfigElements
        IExtensionPoint ep = reg.getExtensionPoint(CUSTOM_CONFIG_EXTENSION_POINT_ID);
        
        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement elem : ext.getConfigurationElements()) {
                if (elem.getName().equals(CUSTOM_CONFIG_ELEMENT)){
                    try {
                        // A missing level becomes 0, so level="2" is stored under key 2 and an
                        // element without the attribute under key 0; a value such as "x" throws
                        // NumberFormatException and only that element is skipped.
                        int level = Integer.parseInt(Optional.ofNullable(elem.getAttribute(CUSTOM_CONFIG_ELEMENT_LEVEL)).orElse("0")); //$NON-NLS-1$
                        Set<IGenericDebugConfigElement> set = customDebugConfigElements.get(level);
                        if (set == null) {
                            set = new HashSet<>();
                        }
                        set.add((IGenericDebugConfigElement) elem.createExecutableExtension(CUSTOM_CONFIG_ELEMENT_CLASS));
                        customDebugConfigElements.put(level, set);
                    } catch (NumberFormatException | CoreException e) {
                        MCULoggerPlugin.logException(MCUIdePlugin.getUniqueIdentifier(), e);
                    }
                }
            }
        }
        
        // PreLaunch elements
        ep = reg.getExtensionPoint(PRE_LAUNCH_EXTENSION_POINT_ID);
        for (IExtension ext : ep.getExtensions()) {
            for (IConfigurationElement elem : ext.getConfigurationElements()) {
                if (elem.getName().equals(PRE_LAUNCH_ELEMENT)){
                    try {
                        // A missing order parses back to Integer.MAX_VALUE, so an unordered action
                        // sorts after explicit orders such as 5 or 10; actions with equal order
                        // share one set.
                        int order = Integer.parseInt(Optional.ofNullable(elem.getAttribute(PRE_LAUNCH_ORDER)).orElse(Integer.toString(Integer.MAX_VALUE)));
                        Set<IPreLaunch> set = preLaunches.get(order);
                        if (set == null) {
                            set = new HashSet<>();
                        }
                        set.add((IPreLaunch) elem.createExecutableExtension(PRE_LAUNCH_CLASS));
                        preLaunches.put(order, set);
                    } catch (NumberFormatException | CoreException e) {
                        MCULoggerPlugin.logException(MCUIdePlugin.getUniqueIdentifier(), e);
                    }
                }
            }
        }
    }

    /**
     * Copies the elements of exactly this level into a new array, or returns an empty array when
     * no contribution used that level.
     */
    public IGenericDebugConfigElement[] getCustomDebugConfigElements(int level) {
        
        Set<IGenericDebugConfigElement> set = customDebugConfigElements.get(level);
        if (set != null) {
            return set.toArray(new IGenericDebugConfigElement[set.size()]);
        }
        return new IGenericDebugConfigElement[] {};
    }
    
    
    /**
     * Flattens every level into one array; because the map is a HashMap, levels are not
     * concatenated in ascending order.
     */
    public IGenericDebugConfigElement[] getCustomDebugConfigElements() {
        List<IGenericDebugConfigElement> res = new ArrayList<>();
        customDebugConfigElements.values().forEach(m -> res.addAll(m));
        return res.toArray(new IGenericDebugConfigElement[res.size()]);
    }
    
    /**
     * Concatenates the sets by ascending key, e.g. keys 5, 10 and MAX_VALUE yield the order-5
     * actions, then order-10, then the unordered ones; within one key, HashSet iteration order
     * applies.
     */
    public IPreLaunch[] getOrderedPreLaunches() {
        List<IPreLaunch> res = new ArrayList<>();
        preLaunches.values().forEach(launches -> res.addAll(launches));
        return res.toArray(new IPreLaunch[res.size()]);
    }
}
