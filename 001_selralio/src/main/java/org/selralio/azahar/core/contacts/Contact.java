/*
 * Holds one contact's name, image and phone number as fixed values, which only code in this
 * package can create.
 */
package org.selralio.azahar.core.contacts;

public class Contact {
	private final String name;
	private final String image;
	private final String numPhone;

	Contact(String name, String image, String numPhone)
	throws NullPointerException {
		// Any null argument stops construction, so the getters never return null.
		if (name == null || image == null || numPhone == null) {
			throw new NullPointerException();
		}
		this.name = name;
		this.image = image;
		this.numPhone = numPhone;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getNumPhone() {
		return numPhone;
	}
}
