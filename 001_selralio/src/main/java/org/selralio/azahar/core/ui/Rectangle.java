package org.selralio.azahar.core.ui;

/**
 * A rectangle is used to model components' bounds, for determining
 * a {@link Component} or point is contained inside another or to
 * clip inside a {@link Rectangle}.
 * 
 */
public final class Rectangle{
	
	/** rectangle's x coordinate */
	public int x;
	
	/** rectangle's y coordinate */
	public int y;
	
	/** rectangle's width */
	public int width;
	
	/** rectangle's height */
	public int height;
	
	/**
	 * Constructor for an empty rectangle.
	 */
	public Rectangle(){
		this(0, 0, 0, 0);
	}
	
	/**
	 * Constructor for a rectangle at <code>(0,0)</code> with the specified width and height.
	 * 
	 * @param width rectangle width.
	 * @param height rectangle height.
	 */
	public Rectangle(int width, int height){
		this(0, 0, width, height);
	}

	/**
	 * Constructor for a rectangle given x, y its size values.
	 * 
	 * @param x rectangle x coordinate.
	 * @param y rectangle y coordinate.
	 * @param width rectangle width.
	 * @param height rectangle height.
	 */
	public Rectangle(int x, int y, int width, int height){
		set(x, y, width, height);
	}
	
	/**
	 * Sets the rectangle's bounds.
	 * 
	 * @param x rectangle x coordinate.
	 * @param y rectangle y coordinate.
	 * @param width rectangle width.
	 * @param height rectangle height.
	 */
	public void set(int x, int y, int width, int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Returns the center of this rectangle.
	 * 
	 * @return a point with the rectangle's center.
	 */
	public Point getCenter(){
		// Integer division floors the result: (0,0,5,5) has center (2,2).
		return new Point(x + (width / 2), y + (height/ 2));
	}
	
	/**
	 * Returns the size of this rectangle.
	 * 
	 * @return a point with the rectangle's size where
	 * <code>point.x</code> represents the width
	 * and <code>point.y</code> represents the height.
	 */
	public Point getSize(){
		return new Point(width, height);
	}
	
	/**
	 * Modifies the receiver to represent the intersection of the receiver 
	 * and the given rectangle. If there is no intersection along an axis, 
	 * the position and size on that axis are set to zero.
	 * 
	 * @param rect the rectangle to intersect with the receiver.
	 * @return the receiver.
	 * @see #add(Rectangle) 
	 */
	public final Rectangle intersect(Rectangle rect){
		if (rect == null){
			throw new IllegalArgumentException("rectangle cannot be null");
		}
		
		int left = Math.max(this.x, rect.x);
		int top = Math.max(this.y, rect.y);
		// Right and bottom edges are exclusive. (0,0,10,10) intersected with (5,5,10,10) gives
		// (5,5,5,5). When there is no overlap on an axis, that axis is set to 0,0: with (20,0,5,5)
		// the result is (0,0,0,5).
		int right = Math.min(this.x + this.width, rect.x + rect.width);
		int bottom = Math.min(this.y + this.height, rect.y + rect.height);
		if (left <= right){
			this.x = left;
			this.width = right - left;
		}else{
			this.x = 0;
			this.width = 0;
		}
		
		if (top <= bottom){
			this.y = top;
			this.height = bottom - top;
		}else{
			this.y = 0;
			this.height = 0;
		}
		
		return this;
	}
	
	/**
	 * Modifies the receiver to represent the smallest rectangle that covers the
	 * areas of the receiver and the given rectangle.
	 * 
	 * @param rect the rectangle to merge with the receiver.
	 * @return the receiver.
	 * @see #intersect(Rectangle) 
	 */
	public Rectangle add(Rectangle rect){
		if (rect == null){
			throw new IllegalArgumentException("rectangle cannot be null");
		}
		
		// Empty rectangles never widen the receiver. An empty receiver simply takes the other
		// rectangle's bounds.
		if (isEmpty()){
			if (!rect.isEmpty()){
				set(rect.x, rect.y, rect.width, rect.height);
			}
		}else if (!rect.isEmpty()){
			int left = Math.min(x, rect.x);
			int top = Math.min(y, rect.y);
			int right = Math.max(x + width, rect.x + rect.width);
			int bottom = Math.max(y + height, rect.y + rect.height);
			
			set(left, top, right - left, bottom - top);
		}
		
		return this;
	}
	
	/**
	 * Returns true if the receiver does not cover any area in 
	 * the (x, y) coordinate plane, and false otherwise.
	 * <p>
	 * A rectangle is considered to <em>cover area</em> 
	 * if both its height and width are strictly bigger than zero.
	 *
	 * @return true if the receiver is empty, and false otherwise.
	 */
	public boolean isEmpty() {
		// A zero or negative width or height counts as empty.
		if (width > 0 && height > 0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Returns <code>true</code> if the point is contained by the receiver and <code>false</code> otherwise.
	 *
	 * @param point the point in the (x, y) coordinate plane to test for containment.
	 * @return <code>true</code> if the receiver contains the point, and <code>false</code> otherwise.
	 * @exception IllegalArgumentException if the point is null
	 */
	public boolean contains(Point point){
		if (point == null){
			throw new IllegalArgumentException("point cannot be null.");
		}

		return contains(point.x, point.y);
	}
	
	/**
	 * Returns <code>true</code> if the specified coordinates are contained by the receiver and <code>false</code> otherwise.
	 *
	 * @param x the x coordinate to test for containment.
	 * @param y the y coordinate to test for containment.
	 * @return <code>true</code> if the receiver contains the point, and <code>false</code> otherwise.
	 */
	public boolean contains(int x, int y){
		// The area is half-open. (0,0,10,10) contains (9,9) but not (10,0).
		if (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Reconstitutes a <code>Rectangle</code> from a
	 * string representation in the format <code>(x,y,width,height)</code>.
	 *
	 * @param string the rectangle in string representation.
	 * @return a new instance of <b>Rectangle</b>.
	 * @throws IllegalArgumentException if the string parameter does not contain a valid integer rectangle representation. 
	 */
	public static Rectangle parseString(String string){
		final int[] values = new int[4];
		// Starts at 1 to skip the "(". "(1,2,3,4)" gives 1,2,3,4. The last value runs up to just
		// before the ")". Spaces are not accepted, and Integer.parseInt throws
		// NumberFormatException, a kind of IllegalArgumentException.
		int indexA = 1;
		int indexB = 0;

		// Missing parentheses or fewer than three commas throw here.
		if (string.startsWith("(") && string.endsWith(")")){
			for (int i = 0; i < 3; i++){
				indexB = string.indexOf(',', indexA);

				// Not a valid rectangle string representation!
				if (indexB == -1){
					throw new IllegalArgumentException(new StringBuffer("invalid string format: ").append(string).toString());
				}

				values[i] = Integer.parseInt(string.substring(indexA, indexB));
				indexA = indexB + 1;
			}
			
			values[3] = Integer.parseInt(string.substring(indexA, string.length() - 1));
			return new Rectangle(values[0], values[1], values[2], values[3]);
		}else{
			throw new IllegalArgumentException(new StringBuffer("invalid string format: ").append(string).toString());
		}
	}

	/**
	 * Returns a string containing a concise, human-readable description of the rectangle 
	 * in the format <code>(x,y,width,heigth)</code>.
	 * 
	 * @return a string representation of the struct.
	 */
	public String toString(){
		return new StringBuffer("(")
			.append(this.x).append(",")
			.append(this.y).append(",")
			.append(this.width).append(",")
			.append(this.height).append(")").toString();
	}
	
	/**
	 * Scales the specified size while keeping the original ratio and centers
	 * it inside the specified rectangle. The returned rectangle will match the 
	 * maximum space possible inside the bounds and is centered in both width 
	 * and height.
	 * 
	 * @param bounds bounds to fit the image.
	 * @param origSize original image size.
	 * @return a new rectangle that fits inside the bounds and represents the
	 * scaled image centered inside the bounds.
	 * 
	 * @see Point#scaleSize(int, int, int, int)
	 */
	public static Rectangle stretchAndCenter(final Rectangle bounds, final Point origSize){
		// Point.scaleSize throws for non-positive sizes, so empty bounds or an empty origSize are
		// rejected.
		final Point scaledSize = 
			Point.scaleSize(origSize.x, origSize.y, bounds.width, bounds.height);
		
		// Odd leftovers are floored by integer division. Bounds (0,0,200,200) with size 400x300
		// give (0,25,200,150).
		return new Rectangle(bounds.x + ((bounds.width - scaledSize.x) / 2), 
				bounds.y + ((bounds.height - scaledSize.y) / 2), scaledSize.x, scaledSize.y);
	}
}
