package org.selralio.azahar.core.ui;

/**
 * A GridData object describes how a component is placed in the cell of a
 * {@link GridLayout}: its alignment inside the cell, whether its column and row
 * take the extra space, how many cells it spans and whether it is laid out at
 * all.
 * 
 * @see GridLayout
 */
public final class GridData extends LayoutData {
	/**
	 * The component is placed at the left (or top) of its cell.
	 */
	public static final int BEGINNING = 1;
	/**
	 * The component is centered in its cell.
	 */
	public static final int CENTER = 2;
	/**
	 * The component is placed at the right (or bottom) of its cell.
	 */
	public static final int END = 3;
	/**
	 * The component takes the whole width (or height) of its cell.
	 */
	public static final int FILL = 4;
	public int horizontalAlignment = BEGINNING;
	public int verticalAlignment = CENTER;
	public boolean grabExcessHorizontalSpace;
	public boolean grabExcessVerticalSpace;
	public int horizontalSpan = 1;
	public int verticalSpan = 1;
	/**
	 * An excluded component is neither measured nor moved by the layout; it
	 * keeps its bounds.
	 */
	public boolean exclude;

	/**
	 * No-parameters constructor: beginning and centered, no grab, one cell.
	 */
	public GridData() {
	}

	public GridData(int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace) {
		this(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace,
				grabExcessVerticalSpace, 1, 1);
	}

	public GridData(int horizontalAlignment, int verticalAlignment,
			boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace,
			int horizontalSpan, int verticalSpan) {
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
		this.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		this.grabExcessVerticalSpace = grabExcessVerticalSpace;
		this.horizontalSpan = horizontalSpan;
		this.verticalSpan = verticalSpan;
	}

	public String toString() {
		return new StringBuffer(super.toString()).append(", horizontalAlignment=")
				.append(horizontalAlignment).append(", verticalAlignment=")
				.append(verticalAlignment).append(", grab=")
				.append(grabExcessHorizontalSpace).append('/')
				.append(grabExcessVerticalSpace).append(", span=")
				.append(horizontalSpan).append('x').append(verticalSpan)
				.append(", exclude=").append(exclude).toString();
	}
}
