package org.selralio.azahar.core.ui;

/**
 * LayoutData is a simple class the components use to determine the layout on
 * some layouts that supports sizes hints to the elements. It is used as a
 * suggestion of the width and height dimention that the component is suggesting
 * the layout to set the panel.
 * 
 * @see Layout
 * @see Component
 */
public class LayoutData {
	/**
	 * Suggested horizontal dimention of this component. If this value is -1
	 * means not to apply suggested size.
	 */
	public int widthHint;
	/**
	 * Suggested vertical dimention of this component. If this value is -1 means
	 * not to apply suggested size.
	 */
	public int heightHint;
	/**
	 * Constructs a new instance according to the parameters.
	 * 
	 * @see #LayoutData()
	 */
	public LayoutData(int widthHint, int heightHint) {
		// A value of -1 means no hint. Layouts such as GridCenterLayout pass the hints straight to
		// the component's computeSize.
		this.widthHint = widthHint;
		this.heightHint = heightHint;
	}
	/**
	 * No-parameters constructor. widthHint and heightHint are set to -1.
	 */
	public LayoutData() {
		// GridCenterData() relies on this default of -1 for both hints.
		this(-1, -1);
	}
	public String toString() {
		return new StringBuffer("widthHint=").append(widthHint)
				.append(", heightHint=").append(heightHint).toString();
	}
}
