package org.selralio.azahar.core.contacts;

import org.selralio.azahar.core.picto.Picto;

/**
 * Information about contact.
 * 
 */
public final class Contact2 implements Comparable {

	/* The name of the contact */
	private String name;

	/* The phone number of the contact */
	private String number;

	/* The picto identifying the contact */
	private Picto picto;
	
	/* The identifier of the contact */
	private String id;
	
	/* The sound name using when incoming call **/
	private String tone;
	
	/* The message to say when mouse over or call a picto **/
	private String msgCall;
	

	/**
	 * Creates a new Contact object.
	 * 
	 * @param	name		The name of the contact to create
	 * @param	phoneNumber	The phone number of the contact to create
	 * @param	picto		The picto representing the contact
	 * @param	id			The identifier of the contact
	 * @param	tone		The file name of the sound to call
	 * @param	msgCall		The message to say when mouse over or call a picto
	 */
	Contact2(String name, String phoneNumber, Picto picto, String id, String tone, String msgCall) {
		// Setting each field through its setter applies the same null rules at creation as later.
		// A null name, number, picto, id or tone throws IllegalArgumentException, and a null
		// msgCall is stored as "".
		setName(name);
		setNumber(phoneNumber);
		setPicto(picto);
		setID(id);
		setTone(tone);
		setMsgCall(msgCall);
	}

	/**
	 * Returns the name of the contact.
	 * 
	 * @return The name of the contact
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the phone number of the contact.
	 * 
	 * @return The phone number of the contact
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * Returns the picto representing the contact.
	 * 
	 * @return The picto representing the contact
	 */
	public Picto getPicto() {
		return picto;
	}
		
	
	/**
	 * Returns the identifier of the contact
	 * @return The identifier of the contact
	 */
	public String getID() {
		return id;
	}
	
	/**
	 * Returns the sound name using when show incoming call
	 * @return	The sound name using when show incoming call
	 */
	public String getTone() {
		return tone;
	}

	/**
	 * Returns the message of the contact
	 * @return The message of the contact
	 */
	public String getMsgCall() {
		return msgCall;
	}

	
	/**
	 * The output must start with the id followed by '{'. ContactBase.getMaxID cuts the id out of
	 * this string, so changing the prefix breaks ID generation.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(id).append('{');
		sb.append(name).append(',').append(' ');
		sb.append(number).append(',').append(' ');
		// The picto is never null here, because setPicto rejects null.
		sb.append(picto.getName()).append(',').append(' ');
		sb.append(tone).append(',').append(' ');
		sb.append(msgCall).append('}');
		return sb.toString();
	}

	/**
	 * msgCall is left out. This still keeps equal contacts at equal hashes, because equals
	 * compares all of these fields plus msgCall.
	 */
	public int hashCode() {
		final 	int prime = 31;
		int 	result = 1;
				result = prime * result + ((id == null) ? 0 : id.hashCode());
				result = prime * result + ((name == null) ? 0 : name.hashCode());
				result = prime * result + ((number == null) ? 0 : number.hashCode());
				result = prime * result + ((picto == null) ? 0 : picto.hashCode());
				result = prime * result + ((tone == null) ? 0 : tone.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof Contact2))
			return false;
		Contact2 other = (Contact2) obj;
		// The setters never store null, so every field can be dereferenced directly. Names compare
		// case-sensitively here, unlike ContactBase.get.
		if (id.equals(other.id)&& name.equals(other.name)&&
			number.equals(other.number)&& picto.equals(other.picto) &&
			tone.equals(other.tone) && msgCall.equals(other.msgCall)) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Orders by name only, case-sensitively. This is the order Collections.sort gives ContactBase.
	 * Passing something that is not a Contact2 throws ClassCastException.
	 */
	public int compareTo(Object o) {
		Contact2 c = (Contact2) o;
		return this.name.compareTo(c.name);
	}

	// ----------------------------------------------------------------------------
	// package internal methods

	/**
	 * Sets the name of the contact.
	 * 
	 * @param name The name of the contact to set
	 */
	final void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name cannot be null.");
		}
		this.name = name;
	}

	/**
	 * Sets the phone number of the contact.
	 * 
	 * @param phoneNumber The phone number of the contact to set
	 */
	final void setNumber(String phoneNumber) {
		if (phoneNumber == null) {
			throw new IllegalArgumentException("phoneNumber cannot be null");
		}
		this.number = phoneNumber;
	}

	/**
	 * Sets the picto of the contact.
	 * 
	 * @param picto The picto of the contact to set
	 */
	final void setPicto(Picto picto) {
		if (picto == null) {
			throw new IllegalArgumentException("picto cannot be null.");
		}
		this.picto = picto;
	}
	
	/**
	 * Sets the identifier of the contact.
	 * 
	 * @param id The identifier of the contact to set
	 */
	private  void setID(String id) {
		// Private: the id is fixed once the constructor has run.
		if (id == null) {
			throw new IllegalArgumentException("id cannot be null.");
		}
		this.id = id;
	}

	void setTone(String tone) {
		if (tone == null) {
			throw new IllegalArgumentException("tone cannot be null.");
		}
		this.tone = tone;
	}

	void setMsgCall(String msgCall) {
		// Null becomes "", so getMsgCall never returns null and save can always write it.
		if (msgCall == null) {
			this.msgCall = "";
		}else {
		this.msgCall = msgCall;
		}
	}

}
