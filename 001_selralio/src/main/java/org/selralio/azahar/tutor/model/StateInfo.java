package org.selralio.azahar.tutor.model;

/**
 * Información de un estado.
 */
public class StateInfo {
	/**
	 * Fields are set only through private setters called by the constructor, so the values never
	 * change after construction.
	 */
	private long id;
	private String name;
	private String classname;
	private boolean hasReferences;
	
	/**
	 * Constructor.
	 * @param id el ID del estado.
	 * @param name el nombre del estado.
	 * @param classname el nombre de la clase del estado.
	 * @param hasReferences indica si el estado está referenciado por otro estado o no.
	 * @throws IllegalArgumentException si el id es menor o igual a 0; el nombre es null o vacio; o la clase es null.
	 */
	/* package */ StateInfo(long id, String name, String classname, boolean hasReferences) {
		// The setters validate, so a bad argument throws before the object is available; an
		// invalid id is reported before an invalid name.
		setId(id);
		setName(name);
		setClassname(classname);
		setHasReferences(hasReferences);
	}
	
	/**
	 * Obtiene el ID del estado.
	 * @return el ID del estado.
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * Obtiene el nombre del estado.
	 * @return el nombre del estado.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Obtiene el nombre de la clase del estado.
	 * @return el nombre de la clase del estado.
	 */
	public String getClassname() {
		return classname;
	}
		
	/**
	 * Indica si el estado está referenciado por otro o no.
	 * @return true si hay otro estado referenciando a este; false en caso contrario.
	 */
	public boolean hasReferences() {
		return hasReferences;
	}
	
	private void setId(long id) {
		if(id <= 0)
			throw new IllegalArgumentException("id must be > 0.");
		this.id = id;
	}
	
	private void setName(String name) {
		if(name == null || name.length() == 0)
			throw new IllegalArgumentException("name cannot be null or empty.");
		this.name = name;
	}
	
	private void setClassname(String classname) {
		// Only null is rejected; an empty class name is accepted, unlike the name.
		if(classname == null)
			throw new IllegalArgumentException("classname cannot be null.");
		this.classname = classname;
	}
	
	private void setHasReferences(boolean hasReferences) {
		this.hasReferences = hasReferences;
	}
}
