package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class allows easy modification and access to the steps
 * that are part of a debug launch sequence.
 */
public class LaunchSequenceStepList {
	
	private final List<String> fSteps = new ArrayList<>();
	
	
	/**
	 * @param steps The initial launch sequence
	 * 
	 * @see #toArray()
	 */
	public LaunchSequenceStepList(String[] steps) {
		// A null array gives an empty list. The elements are copied, so later changes to the array
		// are not seen.
		fSteps.addAll(arrayToList(steps));
	}

	/**
	 * Add the specified steps to the first position
	 * 
	 * @param newSteps the steps to be added
	 * @return true if this collection changed as a result of the call
	 */
	public boolean addFirst(String... newSteps){
		return fSteps.addAll(0, arrayToList(newSteps));
	}
	
	/**
	 * Add the specified steps before an existing one
	 * 
	 * @param existingStep the step in front of which the new steps are added
	 * @param newSteps the steps to be added
	 * @return true if this collection changed as a result of the call
	 */
	public boolean addBefore(String existingStep, String... newSteps){
		// When existingStep is missing, indexOf returns the size, so the new steps are appended at
		// the end instead of throwing.
		return fSteps.addAll(indexOf(existingStep), arrayToList(newSteps));
	}
	
	/**
	 * Add the specified steps after an existing one
	 * 
	 * @param existingStep the step after where to add the steps
	 * @param newSteps the steps to be added
	 * @return true if this collection changed as a result of the call
	 */
	public boolean addAfter(String existingStep, String... newSteps){
		// The min keeps a missing step's index (the size) from becoming size + 1, which addAll
		// would reject; the steps are then appended.
		return fSteps.addAll(Math.min(indexOf(existingStep)+1, fSteps.size()), arrayToList(newSteps));
	}
	
	/**
	 * Add the specified steps to the end of the list
	 * 
	 * @param newSteps the steps to be added
	 * @return true if this collection changed as a result of the call
	 */
	public boolean addLast(String... newSteps){
		return fSteps.addAll(arrayToList(newSteps));
	}
	
	/**
	 * Remove the specified step
	 * 
	 * @param existingStep the step to be removed
	 * @return true if this collection changed as a result of the call
	 */
	public boolean remove(String existingStep){
		return fSteps.remove(existingStep);
	}
	
	/**
	 * Replace an existing step with a new one
	 * 
	 * @param existingStep the step to be replaced
	 * @param newStep the step to be used in place of the existing one
	 * @return true if this collection changed as a result of the call
	 */
	public boolean replace(String existingStep, String newStep){
		// The contains check stops addAfter from appending newStep when existingStep is missing.
		// With duplicates only the first occurrence is replaced.
		if(fSteps.contains(existingStep) && addAfter(existingStep, newStep)){
			if(fSteps.remove(existingStep)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes all of the steps that are after the specified one
	 * 
	 * @param existingStep the last step not to be removed
	 */
	public void truncateAfter(String existingStep) {
		// When existingStep is missing the range is empty and nothing is removed, though an error
		// is still logged.
		fSteps.subList(Math.min(indexOf(existingStep)+1, fSteps.size()), fSteps.size()).clear();
	}
	
	/**
	 * This is used get an array from the internal list
	 * that can be passed to the Debugger 
	 * 
	 * @return the all the step in this list.
	 */
	public String[] toArray(){
		return fSteps.toArray(new String[fSteps.size()]);
	}
	
	/**
	 * A safe method to get the index of the specified step
	 * 
	 * @param name a step in this class. 
	 * @return the index of the specified step
	 * If not found index will be the last one
	 */
	private int indexOf(String name) {		
		// Finds the first occurrence only.
		int idx = fSteps.indexOf(name);
		if(idx < 0) {
			//The step cannot be found. 
			//Using a safe value in order to add it at the end
			//In order to avoid an exception 
			MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch", "Unable to find "+name);//$NON-NLS-1$
			idx = fSteps.size(); 
		} 
		return idx;
	}

	/**
	 * Convert the specified array to the corresponding list
	 * 
	 * @param array the array to be converted
	 * @return A list that contains all the element of the specified array.
	 */
	private List<String> arrayToList(String[] array) {
			if(array != null ) {
				return Arrays.asList(array);
			} else {
				return Collections.emptyList();
			}
	}
	
}
