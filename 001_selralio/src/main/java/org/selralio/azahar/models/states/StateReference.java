/*
 * Immutable pair of an application class name and a state id; the class name must not be null,
 * while the id may be.
 */
package org.selralio.azahar.models.states;

public class StateReference {
	private final String applicationClassName;
	private final String stateId;

	public StateReference(String applicationClassName, String stateId) {
		if (applicationClassName == null) {
			throw new IllegalArgumentException(new StringBuffer("appName: ").append(applicationClassName).toString());
		}
		this.applicationClassName = applicationClassName;
		this.stateId = stateId;
	}

	public String getApplicationClassName() {
		return applicationClassName;
	}

	public String getId() {
		return stateId;
	}

}
