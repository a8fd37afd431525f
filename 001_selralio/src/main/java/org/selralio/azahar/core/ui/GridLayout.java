package org.selralio.azahar.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the children of a panel in a grid of <code>numColumns</code>
 * columns, filled row by row. Each child is described by a {@link GridData}:
 * its alignment in the cell, the cells it spans, whether its column or row
 * takes the extra space of the panel, and whether it is excluded from the
 * layout. A child without layout data gets a default {@link GridData}.
 * 
 * @see GridData
 */
public final class GridLayout implements Layout {
	private final int numColumns;
	/**
	 * When true every column has the same width.
	 */
	private final boolean makeColumnsEqualWidth;
	private int marginWidth = 5;
	private int marginHeight = 5;
	private int horizontalSpacing = 5;
	private int verticalSpacing = 5;

	public GridLayout(int numColumns, boolean makeColumnsEqualWidth) {
		if (numColumns < 1) {
			throw new IllegalArgumentException();
		}
		this.numColumns = numColumns;
		this.makeColumnsEqualWidth = makeColumnsEqualWidth;
	}

	public void setMarginWidth(int marginWidth) {
		this.marginWidth = Math.max(0, marginWidth);
	}

	public void setMarginHeight(int marginHeight) {
		this.marginHeight = Math.max(0, marginHeight);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = Math.max(0, horizontalSpacing);
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = Math.max(0, verticalSpacing);
	}

	public String toString() {
		return new StringBuffer("numColumns=").append(numColumns)
				.append(", makeColumnsEqualWidth=").append(makeColumnsEqualWidth)
				.append(", marginWidth=").append(marginWidth)
				.append(", marginHeight=").append(marginHeight)
				.append(", horizontalSpacing=").append(horizontalSpacing)
				.append(", verticalSpacing=").append(verticalSpacing).toString();
	}

	public Point computeSize(Panel panel, int wHint, int hHint) {
		Grid grid = new Grid(panel);
		int width = sum(grid.widths, horizontalSpacing) + 2 * marginWidth;
		if (makeColumnsEqualWidth) {
			int widest = 0;
			for (int i = 0; i < grid.widths.length; i++) {
				widest = Math.max(widest, grid.widths[i]);
			}
			width = widest * numColumns + (numColumns - 1) * horizontalSpacing + 2 * marginWidth;
		}
		int height = sum(grid.heights, verticalSpacing) + 2 * marginHeight;
		return new Point(wHint >= 0 ? wHint : width, hHint >= 0 ? hHint : height);
	}

	public void layout(Panel panel) {
		Rectangle area = panel.getClientArea();
		Grid grid = new Grid(panel);
		int[] widths = fit(grid.widths, grid.grabColumns,
				area.width - 2 * marginWidth, horizontalSpacing, makeColumnsEqualWidth);
		int[] heights = fit(grid.heights, grid.grabRows,
				area.height - 2 * marginHeight, verticalSpacing, false);
		for (int i = 0; i < grid.cells.size(); i++) {
			Cell cell = (Cell) grid.cells.get(i);
			GridData data = cell.data;
			int x = area.x + marginWidth + offset(widths, cell.column, horizontalSpacing);
			int y = area.y + marginHeight + offset(heights, cell.row, verticalSpacing);
			int cellWidth = span(widths, cell.column, data.horizontalSpan, horizontalSpacing);
			int cellHeight = span(heights, cell.row, data.verticalSpan, verticalSpacing);
			int w = data.horizontalAlignment == GridData.FILL ? cellWidth : Math.min(cell.size.x, cellWidth);
			int h = data.verticalAlignment == GridData.FILL ? cellHeight : Math.min(cell.size.y, cellHeight);
			x += align(data.horizontalAlignment, cellWidth - w);
			y += align(data.verticalAlignment, cellHeight - h);
			cell.component.setBounds(x, y, Math.max(0, w), Math.max(0, h), false);
		}
	}

	private static int align(int alignment, int free) {
		if (alignment == GridData.CENTER) {
			return free / 2;
		}
		return alignment == GridData.END ? free : 0;
	}

	private static int sum(int[] sizes, int spacing) {
		return span(sizes, 0, sizes.length, spacing);
	}

	private static int offset(int[] sizes, int index, int spacing) {
		int result = 0;
		for (int i = 0; i < index; i++) {
			result += sizes[i] + spacing;
		}
		return result;
	}

	private static int span(int[] sizes, int index, int count, int spacing) {
		int result = 0;
		int end = Math.min(sizes.length, index + count);
		for (int i = index; i < end; i++) {
			result += sizes[i];
		}
		return result + Math.max(0, end - index - 1) * spacing;
	}

	/**
	 * Gives the available space to the preferred sizes: the difference is
	 * shared by the grabbing columns (rows), or by all when equal sizes are
	 * asked. A size never goes below zero.
	 */
	private static int[] fit(int[] preferred, boolean[] grab, int available,
			int spacing, boolean equal) {
		int[] sizes = preferred.clone();
		int free = available - sum(preferred, spacing);
		if (equal && sizes.length > 0) {
			int each = Math.max(0, (available - (sizes.length - 1) * spacing) / sizes.length);
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] = each;
			}
			return sizes;
		}
		int grabbing = 0;
		for (int i = 0; i < grab.length; i++) {
			if (grab[i]) {
				grabbing++;
			}
		}
		for (int i = 0, left = grabbing, shared = 0; i < sizes.length && left > 0; i++) {
			if (grab[i]) {
				// The last grabbing column takes the remainder of the division.
				int part = --left == 0 ? free - shared : free / grabbing;
				shared += part;
				sizes[i] = Math.max(0, sizes[i] + part);
			}
		}
		return sizes;
	}

	private static final class Cell {
		Component component;
		GridData data;
		int row, column;
		Point size;
	}

	/**
	 * Places the children that are not excluded in the cells of the grid and
	 * measures the preferred size of every column and row.
	 */
	private final class Grid {
		final List cells = new ArrayList();
		int[] widths, heights;
		boolean[] grabColumns, grabRows;

		Grid(Panel panel) {
			Component[] children = panel.getChildren();
			List occupied = new ArrayList();
			int row = 0, column = 0;
			for (int i = 0; i < children.length; i++) {
				LayoutData layoutData = children[i].getLayoutData();
				if (layoutData == null) {
					layoutData = new GridData();
					children[i].setLayoutData(layoutData);
				}
				GridData data = (GridData) layoutData;
				if (data.exclude) {
					continue;
				}
				int hSpan = Math.max(1, Math.min(data.horizontalSpan, numColumns));
				int vSpan = Math.max(1, data.verticalSpan);
				// Looks for the first free run of hSpan cells from the current position.
				while (!free(occupied, row, column, hSpan)) {
					if (++column + hSpan > numColumns) {
						column = 0;
						row++;
					}
				}
				for (int r = row; r < row + vSpan; r++) {
					for (int c = column; c < column + hSpan; c++) {
						occupied(occupied, r)[c] = true;
					}
				}
				Cell cell = new Cell();
				cell.component = children[i];
				cell.data = data;
				cell.row = row;
				cell.column = column;
				cell.size = children[i].computeSize(data.widthHint, data.heightHint);
				cells.add(cell);
				column += hSpan;
			}
			widths = new int[numColumns];
			heights = new int[occupied.size()];
			grabColumns = new boolean[numColumns];
			grabRows = new boolean[occupied.size()];
			// Cells of one column (row) set its size first; spanning cells then spread what they
			// still miss over the columns (rows) they span.
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < cells.size(); i++) {
					Cell cell = (Cell) cells.get(i);
					measure(widths, grabColumns, cell.column, cell.data.horizontalSpan,
							cell.size.x, cell.data.grabExcessHorizontalSpace, horizontalSpacing, pass);
					measure(heights, grabRows, cell.row, cell.data.verticalSpan,
							cell.size.y, cell.data.grabExcessVerticalSpace, verticalSpacing, pass);
				}
			}
		}

		private void measure(int[] sizes, boolean[] grab, int index, int count,
				int size, boolean grabs, int spacing, int pass) {
			count = Math.max(1, Math.min(count, sizes.length - index));
			if (pass == 0 && count == 1) {
				sizes[index] = Math.max(sizes[index], size);
				grab[index] |= grabs;
			} else if (pass == 1 && count > 1) {
				int missing = size - span(sizes, index, count, spacing);
				for (int i = 0; i < count && missing > 0; i++) {
					sizes[index + i] += missing / count + (i < missing % count ? 1 : 0);
				}
				if (grabs) {
					// A spanning cell that grabs makes the last column (row) it spans grab.
					grab[index + count - 1] = true;
				}
			}
		}

		private boolean free(List occupied, int row, int column, int hSpan) {
			if (column + hSpan > numColumns) {
				return false;
			}
			boolean[] cells = row < occupied.size() ? (boolean[]) occupied.get(row) : null;
			for (int c = column; cells != null && c < column + hSpan; c++) {
				if (cells[c]) {
					return false;
				}
			}
			return true;
		}

		private boolean[] occupied(List occupied, int row) {
			while (occupied.size() <= row) {
				occupied.add(new boolean[numColumns]);
			}
			return (boolean[]) occupied.get(row);
		}
	}
}
