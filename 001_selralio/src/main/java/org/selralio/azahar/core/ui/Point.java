package org.selralio.azahar.core.ui;

import org.selralio.azahar.util.Strings;

/**
 * Instances of this class represent a location or size in a two-dimensional coordinate system.
 * Coordinates are represented by <b>integer</b> values, <code>x</code> and <code>y</code>.
 * <p>
 * The coordinate space used for {@link Component}s has the origin <code>(0,0)</code> at the left top
 * corner and has a size <code>(screen width, screen height)</code> where <code>screen width</code>
 * represents the number of pixels in a line and <code>Screen height</code> represents the number
 * of lines in the component's display. Both values may vary according the used device.
 * </p>
 * 
 * @see Rectangle
 * @see Component#getSize()
 * 
 */
public final class Point implements Cloneable{
	
	private static final String SEPARATOR = "x";
	
	/** point horizontal coordinate */
	public int x;
	/** point vertical coordinate */
	public int y;
	
	/**
	 * Constructor for a point. Sets the point with the specified <code>x</code> and <code>y</code> values.
	 * 
	 * @param x horizontal x coordinate.
	 * @param y vertical y coordinate.
	 */
	public Point(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Returns a Point object from the specified string in MxN format where M is the width 
	 * and N is the height separated by an <b>x</b> character.
	 * 
	 * @param string string to parse.
	 * @exception NumberFormatException if the string does not contain a parsable integer.
	 * @exception ArrayIndexOutOfBoundsException if the string does not contain an x character.
	 * @return Point object.
	 */
	public static Point parseString(String string){
		String values[] = Strings.split(string, SEPARATOR);
		// Only the first two parts are read. "320x240" gives (320,240).
		return new Point(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
	}
	
	/**
	 * Returns a copy of this point (a new point with the same coordinates as the current Point). 
	 * The copy can be modified without modifying the original point and vice versa.
	 * 
	 * @return copy of this point.
	 */
	public Point copy(){
		return new Point(x, y);
	}
	
	/**
	 * Returns the hash code for this point.
	 * 
	 * @return the hash code for this point.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equal coordinates give equal hashes, which matches equals.
		result = prime * result + x;
		result = prime * result + y;
		return result;
	}
	
	/**
	 * Compares the argument to the receiver, and returns true if it is a 
	 * {@link Point} with the same coordinates.
	 * 
	 * @param obj the object to compare with this object. 
	 * @return true if the object is the same as this object and false otherwise.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof Point)) {
			return false;
		}
		Point other = (Point) obj;
		if (x != other.x || y != other.y) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a string containing a concise, human-readable description of the receiver 
	 * in the MxN format where M is the width and N is the height separated by an 
	 * <b>x</b> character.
	 * 
	 * @return a string representation of the point.
	 */
	public String toString(){
		return new StringBuffer(String.valueOf(x)).append(SEPARATOR).append(y).toString();
	}
	
	/**
	 * Scales the specified {@link Point} values by the specified factor. The values are 
	 * overwritten with the new values.
	 * 
	 * @param size point to scale.
	 * @param ratio scale ratio (1.0 means no scaling is performed).
	 * @return the scaled point.
	 */
	public static Point scaleSize(Point size, float ratio){
		// Adding 0.5 before truncating rounds halves up for non-negative values: 15 * 0.5 = 7.5
		// becomes 8. Negative values truncate toward zero, so -7.5 becomes -7. The argument itself
		// is modified.
		size.x = (int)((size.x * ratio) + 0.5f);
		size.y = (int)((size.y * ratio) + 0.5f);
		return size;
	}
	
	/**
	 * Calculates the size for an image with <code>origWidth x origHeight</code> size 
	 * to fit in a <code>newWidth x newHeight</code> rectangle maintaining original 
	 * ratio. The resulting size will have the same ratio as the original and either 
	 * its width or its height will be the exact width or height of the new size.
	 * 
	 * @param origWidth original width.
	 * @param origHeight original height.
	 * @param newWidth available width for resulting size (must be positive).
	 * @param newHeight available height for resulting size (must be positive).
	 * @return a point that contains the scaled size.
	 */
	public static Point scaleSize(int origWidth, int origHeight, int newWidth, int newHeight){
		// Zero or negative sizes throw, so a ratio never divides by zero.
		if (origWidth <= 0 || origHeight <= 0 || newWidth <= 0 || newHeight <= 0){
			throw new IllegalArgumentException("arguments must be positive.");
		}
		
		// calculate height using ratio
		float scaleRatio = ((float) newWidth) / origWidth;
		int height = (int)((origHeight * scaleRatio) + 0.5);
		if (height <= newHeight){
			return new Point(newWidth, height);
		}else{
			scaleRatio = ((float) newHeight) / origHeight;
			int width = (int)((origWidth * scaleRatio) + 0.5);
			return new Point(width, newHeight);
		}
	}
	
	/**
	 * Calculates the size for an image with <code>size.width x size.height</code> size 
	 * to fit in a <code>newSize.width x newSize.height</code>. 
	 * 
	 * This calculation is done by invoking the static method
	 * {@link #scaleSize(int, int, int, int)}
	 * 
	 * @param size original size (cannot be null).
	 * @param newSize new size (cannot be null).
	 * @return a point that contains the scaled size.
	 * 
	 * @see #scaleSize(int, int, int, int)
	 */
	public static Point scaleSize(Point size, Point newSize){
		if (size == null || newSize == null){
			throw new IllegalArgumentException();
		}
		
		return scaleSize(size.x, size.y, newSize.x, newSize.y);
	}
}
