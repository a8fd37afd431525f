/*
 * Describes one named state definition: its class name, its uniqueness and access flags, the
 * parameters inherited from ParametersLayout, and the state declarations that same-package code
 * adds one at a time through addState. The constructor checks the name and class name once. After
 * that, every field except the state list stays fixed.
 */
package org.selralio.azahar.tutor.model.layout;

import java.util.ArrayList;
import java.util.List;

public class StateDefinition extends ParametersLayout {

	private final String name;
	private final String classname;
	private final boolean unique;
	private final boolean access;
	/**
	 * Holds only the non-null StateDeclaration objects passed to addState, in the order they were
	 * added, which is why the cast in getStates cannot fail.
	 */
	private final List states = new ArrayList(5);

	public StateDefinition(String name, String classname,
			boolean unique, boolean access) { 
		if (classname == null) throw new IllegalArgumentException();
		checkName(name); 
		
		this.name = name;
		this.classname = classname;
		this.unique = unique;
		this.access = access;
	}
	
	public String getName() {
		return this.name;
	}

	public String getClassName() {
		return this.classname;
	}
	
	public boolean isUnique() {
		return this.unique;
	}
	
	public boolean isAccess() {
		return this.access;
	}

	public StateDeclaration[] getStates() {
		// Builds a new array on each call, so replacing its slots leaves the internal list
		// untouched.
		StateDeclaration[] result = new StateDeclaration[getStatesSize()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (StateDeclaration) states.get(i); 
		}
		return result;
	}
	
	public int getStatesSize() {
		return states.size();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(name).append(' ').append(classname).append(' ');
		sb.append(unique).append('\n');
		sb.append(super.toString()).append('\n');
		printStates(sb);
		return sb.toString(); 
	}
	
	void addState(StateDeclaration state) {
		if (state == null) throw new IllegalArgumentException();
		states.add(state);
	}

	private void printStates(StringBuffer sb) {
		sb.append("states: \n");
		for (int i = 0; i< getStatesSize(); i++) {
			sb.append('\t').append(states.get(i)).append('\n');
		}
		sb.append('\n');
	}

	/**
	 * For example, "idle" passes, while "menu.item" or null throws IllegalArgumentException.
	 */
	private static void checkName(String name) {
		if (name == null || name.indexOf('.') >= 0)
			throw new IllegalArgumentException();
	}
}
