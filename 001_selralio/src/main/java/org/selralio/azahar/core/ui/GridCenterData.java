package org.selralio.azahar.core.ui;

/**
 * A GridCenterData object is used to describe the layout of objects that are
 * managed by a {@link GridCenterLayout}.
 * 
 * @see GridCenterLayout
 */
public final class GridCenterData extends LayoutData {
	/**
	 * No-parameters constructor. The width and height hints are set to
	 * <code>-1</code>.
	 */
	public GridCenterData() {
	}
	/**
	 * Constructs a new instance according to the parameters.
	 * 
	 * @param widthHint
	 * @param heightHint
	 */
	public GridCenterData(int widthHint, int heightHint) {
		// These hints are passed to each child's computeSize; -1 leaves that dimension to the
		// child.
		this.widthHint = widthHint;
		this.heightHint = heightHint;
	}
}
