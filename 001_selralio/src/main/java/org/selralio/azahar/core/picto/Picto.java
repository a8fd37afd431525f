/*
 * Immutable picto record holding an id, a name, an image, an optional sound, a color and optional
 * text. The hash is computed once from all six fields. equals and compareTo share one
 * field-by-field order, so two pictos are equal only when every field matches. CompareByText gives
 * a separate ordering by text alone.
 */
package org.selralio.azahar.core.picto;

import java.util.Comparator;

import org.selralio.azahar.core.ui.Color;

public final class Picto implements Comparable {
	private static final int BUFFER_SIZE = 100;
	private final long		 id;
	private final String 	 name;
	private final String	 image;
	private final String	 sound;
	private final Color		 color;
	private final String	 text;
	private final int		 hashCode;

	// Solo PictoBase crea instancias de esta clase
	Picto(long id, String name, String image, String sound, Color color, String text) {
		// Rejects a null name, image or color; sound and text may be null and then count as 0 in
		// the hash.
		if (name == null || image == null || color == null) { 
			throw new IllegalArgumentException("argument null, name="+name+", image="+image+", color="+color); 
		}
		this.id = id;
		this.name = name;
		this.image = image; 
		this.sound = sound; 
		this.color = color;
		this.text = text;
		int prime = 31;
		// The seed is the low 32 bits of the id; for example, id 5 starts at 5, and each field
		// then folds in as 31 * hc + fieldHash.
		int hc = (int) id;
		hc = prime * hc + name.hashCode();
		hc = prime * hc + image.hashCode();
		hc = prime * hc + color.hashCode();
		hc = prime * hc + (sound == null ? 0 : sound.hashCode());
		hc = prime * hc + (text == null ? 0 : text.hashCode());
		this.hashCode = hc;
	}
	
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getSound() {
		return sound;
	}
	
	public Color getColor() {
		return color;
	}
	
	public String getText() {
		return text;
	}
	
	public int hashCode() {
		return hashCode;
	}
	
	public boolean equals(Object obj) {
		// A null or non-Picto argument makes compareTo return -1, so equals gives false.
		if (compareTo(obj) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int compareTo(Object o) {
		int res = -1;
		
		if (this == o) { 
			return 0; 
		}
		if (o == null) { 
			return res; 
		}
		if (! (o instanceof Picto)) { 
			return res; 
		}

		Picto other = (Picto)o;
		// A later field is consulted only when all earlier ones tie; ids 3 and 4 give -1 without
		// looking at names.
		res = id < other.id ? -1 : (id > other.id ? 1 : 0);
		// Miro el name.
		if (res == 0) { res = this.name.compareTo(other.name); }
		// Miro la image.
		if (res == 0) { res = this.image.compareTo(other.image); }
		if (res == 0) { res = this.color.compareTo(other.color); }
		if (res == 0) {
			// A null sound sorts before any non-null sound, and two nulls tie.
			if (this.sound != null) {
				res = other.sound != null ? this.sound.compareTo(other.sound) : 1;
			} else if (other.sound != null) {
				res = -1;
			} else {
				res = 0;
			}
		}
		// Text is ordered the same way as sound.
		if (res == 0) {
			if (this.text != null) {
				res = other.text != null ? this.text.compareTo(other.text) : 1;
			} else if (other.text != null) {
				res = -1;
			}
		}

		return res;
	}
	
	public String toString() {
		// The id is left out, and a null sound or text prints as "null".
		StringBuffer sb = new StringBuffer(BUFFER_SIZE);
		sb.append('{').append(name).append(',');
		sb.append(image).append(',');
		sb.append(sound).append(',');
		sb.append(color).append(',');
		sb.append(text).append('}');
		return sb.toString();
	}
	
	/**
	 * Orders by text ignoring case and puts null text last; for example, "b", null, "A" sorts to
	 * "A", "b", null. Both arguments are cast, so non-Picto input throws ClassCastException.
	 */
	public static final class CompareByText implements Comparator {
		public int compare(Object a, Object b) {
			Picto pictoA = (Picto) a;
			Picto pictoB = (Picto) b;
			
			if (pictoA.text == null && pictoB.text == null) {
				return 0;
			} else if (pictoA.text == null && pictoB.text != null) {
				return 1;
			} else if (pictoA.text != null && pictoB.text == null) {
				return -1;
			} else {
				return String.CASE_INSENSITIVE_ORDER.compare(pictoA.text, pictoB.text);
			}
		}
	}
}
