package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.ui.panel.ScrollPanel;

/**
 * <p>
 * Grid Center layout arranges all its objects into a rectangular grid and
 * centers each object inside its cell. The size of each cell is determined
 * either by the cell size given to the layout, the available area, or the size
 * of the largest object.
 * </p>
 * 
 * @see GridCenterData
 */
public class GridCenterLayout implements Layout {
	/**
	 * A Grid Center Style that indicates that the Grid is to be filled
	 * horizontally.
	 */
	public static final int HORIZONTAL = 1 << 0;
	/**
	 * A Grid Center Style that indicates that the Grid is to be filled
	 * vertically.
	 */
	public static final int VERTICAL = 1 << 1;
	/**
	 * The direction in which the grid is filled.
	 */
	private int layoutDirection;
	/**
	 * The rows and colums of the desired layout.
	 */
	private final int maxRows;
	private final int maxCols;
	/**
	 * The width and height of each cell; negative values mean they are
	 * calculated.
	 */
	private final int cellWidth;
	private final int cellHeight;
	/**
	 * <p>
	 * Constructs a new instance for this Grid Center layout. Grid Center is a
	 * layout that arranges all the objects in columns and rows. All of these
	 * cells are equal in extent.
	 * 
	 * 
	 * @param layoutDirection
	 *            The direction to sort the elements: {@link #HORIZONTAL}
	 *            horizontaly or {@link #VERTICAL} verticaly.
	 * @param maxCols
	 *            How many columns there will be.
	 * @param maxRows
	 *            How many rows there will be.
	 */
	public GridCenterLayout(int layoutDirection, int maxCols, int maxRows) {
		// A cell size of -1 means it is computed from the area or from the largest child.
		this(layoutDirection, maxCols, maxRows, -1, -1);
	}
	/**
	 * <p>
	 * Constructs a new instance for this Grid Center layout with a desired
	 * cell size.
	 * </p>
	 * 
	 * @param layoutDirection
	 *            The direction to fill the widgets in: {@link #HORIZONTAL}
	 *            horizontaly or {@link #VERTICAL} verticaly.
	 * @param maxCols
	 *            How many columns there will be.
	 * @param maxRows
	 *            How many rows there will be.
	 * @param cellWidth
	 * @param cellHeight
	 */
	public GridCenterLayout(int layoutDirection, int maxCols, int maxRows,
			int cellWidth, int cellHeight) {
		setLayoutDirection(layoutDirection);
		this.maxCols = maxCols;
		this.maxRows = maxRows;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}
	public String toString() {
		StringBuffer buffer = new StringBuffer("direction=");
		buffer.append(layoutDirection == HORIZONTAL ? "HORIZONTAL" : "VERTICAL");
		buffer.append(", maxRows=").append(maxRows);
		buffer.append(", maxCols=").append(maxCols);
		buffer.append(", cellWidth=").append(cellWidth);
		buffer.append(", cellHeight=").append(cellHeight);
		return buffer.toString();
	}
	public Point computeSize(Panel panel, int wHint, int hHint) {
		// move = false only measures. A non-negative hint replaces the computed dimension.
		Point size = this.layout(panel, false, wHint, hHint);
		if (wHint >= 0)
			size.x = wHint;
		if (hHint >= 0)
			size.y = hHint;
		return size;
	}
	public void layout(Panel panel) {
		Rectangle clientArea = panel.getClientArea();
		this.layout(panel, true, clientArea.width, clientArea.height);
	}
	Point layout(Panel panel, boolean move, int width, int height) {
		Component[] children = panel.getChildren();
		// Children beyond maxRows * maxCols are neither measured nor positioned.
		Point[] sizes = new Point[Math.min(children.length, maxRows * maxCols)];

		for (int i = 0; i < sizes.length; i++) {
			GridCenterData data = (GridCenterData) children[i].getLayoutData();
			if (data == null) {
				data = new GridCenterData();
				// The default data is stored on the child so the second pass below can read its
				// heightHint.
				children[i].setLayoutData(data);
			}
			sizes[i] = children[i].computeSize(data.widthHint, data.heightHint);
		}
		int cellWidth = this.cellWidth;
		int cellHeight = this.cellHeight;
		int extraWidth = 0;
		int extraHeight = 0;

		// With no fixed cell width, the widest child sets it when no width is given. Otherwise the
		// width is split evenly, for example 103 over 4 columns gives cellWidth 25 and extraWidth
		// 3. maxCols must be positive when a width is given.
		if (cellWidth < 0)
			if (width < 0)
				for (int i = 0; i < sizes.length; i++)
					cellWidth = Math.max(cellWidth, sizes[i].x);
			else {
				cellWidth = width / maxCols;
				extraWidth = width % maxCols;
			}
		if (cellHeight < 0)
			if (height < 0)
				for (int i = 0; i < sizes.length; i++)
					cellHeight = Math.max(cellHeight, sizes[i].y);
			else {
				cellHeight = height / maxRows;
				extraHeight = height % maxRows;
			}

		for (int i = 0; i < sizes.length; i++) {
			GridCenterData data = (GridCenterData) children[i].getLayoutData();
			// A child wider than its cell is measured again using the cell width as its width
			// hint.
			if (sizes[i].x > cellWidth)
				sizes[i] = children[i].computeSize(cellWidth, data.heightHint);
		}
		if (move) {
			if (panel.getParent() instanceof ScrollPanel) {
				ScrollPanel scroll = (ScrollPanel) panel.getParent();
				// A surrounding ScrollPanel scrolls by one cell at a time.
				scroll.setMovementStep(new Point(cellWidth, cellHeight));
			}
			Rectangle clientArea = panel.getClientArea();
			int x = 0, y = 0, _x = 0, _y = 0, row = 0, column = 0;
			if (layoutDirection == HORIZONTAL)
				for (int i = 0; i < sizes.length; i++) {
					// Horizontal filling goes row by row. With maxCols 4, index 5 lands at row 1,
					// column 1.
					row = i / maxCols;
					column = i % maxCols;
					// The leftover pixels shift the leading columns by one more pixel each. With
					// cellWidth 25 and extraWidth 3, columns start at 1, 27, 53 and 78.
					_x = column * cellWidth
							+ (column < extraWidth ? column + 1 : extraWidth);
					_y = row * cellHeight
							+ (row < extraHeight ? row + 1 : extraHeight);
					// A negative child size makes the child fill its whole cell.
					x = sizes[i].x >= 0 ? sizes[i].x : cellWidth;
					y = sizes[i].y >= 0 ? sizes[i].y : cellHeight;
					// Each child is centred in its cell. A child 20 wide in a 25-wide cell gets
					// offset (25 - 20) / 2 = 2.
					children[i].setBounds(clientArea.x + _x
							+ (cellWidth - x) / 2, clientArea.y + _y
							+ (cellHeight - y) / 2, x, y, false);
				}
			else
				for (int i = 0; i < sizes.length; i++) {
					// Vertical filling goes column by column. With maxRows 3, index 4 lands at row
					// 1, column 1.
					row = i % maxRows;
					column = i / maxRows;
					_x = column * cellWidth
							+ (column < extraWidth ? column + 1 : extraWidth);
					_y = row * cellHeight
							+ (row < extraHeight ? row + 1 : extraHeight);
					x = sizes[i].x >= 0 ? sizes[i].x : cellWidth;
					y = sizes[i].y >= 0 ? sizes[i].y : cellHeight;
					children[i].setBounds(clientArea.x + _x
							+ (cellWidth - x) / 2, clientArea.y + _y
							+ (cellHeight - y) / 2, x, y, false);
				}
		}
		// The result covers every cell plus the leftover. With width 103 and 4 columns it returns
		// 103 again.
		return new Point(cellWidth * maxCols + extraWidth, cellHeight * maxRows
				+ extraHeight);
	}
	private void setLayoutDirection(int layoutDirection) {
		// Exactly one direction is allowed, so HORIZONTAL | VERTICAL is rejected.
		if (layoutDirection != HORIZONTAL && layoutDirection != VERTICAL)
			throw new IllegalArgumentException("layout must be HORIZONTAL or VERTICAL");
		this.layoutDirection = layoutDirection;
	}
}
