package org.selralio.azahar.core.ui;

public final class FillLayout implements Layout {

	public final static int HORIZONTAL = 1;
	public final static int VERTICAL = 2;
	private int type = HORIZONTAL;
	private int marginWidth = 0;
	private int marginHeight = 0;
	private int spacing = 0;

	@Override
	public String toString() {
		return new StringBuffer("direction=")
				.append(type == HORIZONTAL ? "HORIZONTAL" : "VERTICAL")
				.append(", marginWidth=")
				.append(marginWidth)
				.append(", marginHeight=")
				.append(marginHeight)
				.append(", spacing=")
				.append(spacing)
				.toString();
	}

	public FillLayout() {
		super();
	}

	/**
	 * An unknown type silently becomes HORIZONTAL, whereas setType throws for the same input.
	 */
	public FillLayout(int type) {
		if (type != HORIZONTAL && type != VERTICAL) {
			type = HORIZONTAL;
		}
		this.type = type;
	}

	public Point computeSize(Panel panel, int wHint, int hHint) {
		Component[] children = panel.getChildren();
		int count = children.length;
		int maxWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < count; i++) {
			Component child = children[i];
			int w = wHint;
			int h = hHint;
			if (count > 0) {
				if (type == HORIZONTAL && wHint >= 0) {
					// Each child is offered an equal share of the hint after the gaps. For
					// example, wHint 100 with 3 children and spacing 5 gives (100 - 10) / 3 = 30.
					w = Math.max(0, (wHint - (count - 1) * spacing) / count);
				}
				if (type == VERTICAL && hHint >= 0) {
					h = Math.max(0, (hHint - (count - 1) * spacing) / count);
				}
			}
			Point size = computeChildSize(child, w, h);
			maxWidth = Math.max(maxWidth, size.x);
			maxHeight = Math.max(maxHeight, size.y);
		}
		int width = 0;
		int height = 0;
		if (type == HORIZONTAL) {
			// Every cell is as wide as the widest child, plus the gaps. For example, 3 children at
			// 30 with spacing 5 gives 100 before margins.
			width = count * maxWidth;
			if (count != 0)
				width += (count - 1) * spacing;
			height = maxHeight;
		} else {
			width = maxWidth;
			height = count * maxHeight;
			if (count != 0)
				height += (count - 1) * spacing;
		}
		width += marginWidth * 2;
		height += marginHeight * 2;
		// A non-negative hint replaces the computed size, margins included.
		if (wHint >= 0)
			width = wHint;
		if (hHint >= 0)
			height = hHint;
		return new Point(width, height);
	}

	/**
	 * Lays out the children of the specified panel so that they
	 * fill the available space of its client area.
	 *
	 * @param panel the containing panel
	 */
	public void layout(Panel panel) {
		Rectangle clientArea = panel.getClientArea();
		Point size = new Point(clientArea.width, clientArea.height);
		Component[] children = panel.getChildren();
		int count = children.length;
		if (count == 0)
			return;
		int width = size.x - marginWidth * 2;
		int height = size.y - marginHeight * 2;
		if (type == HORIZONTAL) {
			// Gaps are removed before dividing, so the cells plus the gaps fill the client area.
			width -= (count - 1) * spacing;
			int x = clientArea.x + marginWidth;
			// The remainder goes half (rounded down) to the first cell and the rest to the last.
			// For example, width 101 with 3 cells gives 34, 33, 34.
			int extra = width % count;
			int y = clientArea.y + marginHeight;
			int cellWidth = width / count;
			for (int i = 0; i < count; i++) {
				Component child = children[i];
				int childWidth = cellWidth;
				if (i == 0) {
					childWidth += extra / 2;
				} else {
					if (i == count - 1)
						childWidth += (extra + 1) / 2;
				}
				// If the margins and spacing exceed the client area, the width goes negative and
				// setBounds throws IllegalArgumentException.
				child.setBounds(x, y, childWidth, height, false);
				x += childWidth + spacing;
			}
		} else {
			height -= (count - 1) * spacing;
			int x = clientArea.x + marginWidth;
			int cellHeight = height / count;
			int y = clientArea.y + marginHeight;
			int extra = height % count;
			for (int i = 0; i < count; i++) {
				Component child = children[i];
				int childHeight = cellHeight;
				if (i == 0) {
					childHeight += extra / 2;
				} else {
					if (i == count - 1)
						childHeight += (extra + 1) / 2;
				}
				child.setBounds(x, y, width, childHeight, false);
				y += childHeight + spacing;
			}
		}
	}

	/**
	 * Specifies how children are to be laid out.
	 *
	 * @param type the type of layout
	 */
	public void setType(int type) {
		if (type != HORIZONTAL && type != VERTICAL) {
			throw new IllegalArgumentException();
		}
		this.type = type;
	}

	/**
	 * Returns the type of this layout.
	 *
	 * @return the type of this layout
	 */
	public int getType() {
		return type;
	}

	/**
	 * Specifies the margin width of the fill layout.
	 * This is the amount of space, in pixels, that will be placed
	 * along the left and right edges of the layout.
	 *
	 * @param marginWidth the width of the left and right margins in pixels
	 */
	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth > 0 ? marginWidth : 0;
	}

	/**
	 * Returns width of the left and right margins,
	 * in pixels.  
	 *
	 * @return the width of the left and right margins
	 */
	public int getMarginWidth() {
		return marginWidth;
	}

	/**
	 * Specifies the margin height of the fill layout.
	 * This is the amount of space, in pixels, that will be
	 * placed along the top and bottom edges of the layout.
	 *
	 * @param marginHeight the height of the top and bottom margins in pixels
	 */
	public void setMarginHeight(int marginHeight) {
		this.marginHeight = marginHeight > 0 ? marginHeight : 0;
	}

	/**
	 * Returns height of the top and bottom margins,
	 * in pixels.  
	 *
	 * @return the height of the top and bottom margins
	 */
	public int getMarginHeight() {
		return marginHeight;
	}

	/**
	 * Specifies the amount of space the fill layout will place
	 * between controls in the layout.  If type is 
	 * <code>HORIZONTAL</code>, then the spacing is placed between 
	 * the left and right edges of the controls in the layout.  
	 * If type is <code>VERTICAL</code>, then the spacing is 
	 * placed between the top and bottom edges of the controls
	 * in the layout.
	 *
	 * @param spacing the spacing between elements in the layout
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing > 0 ? spacing : 0;
	}

	/**
	 * Returns spacing of the fill layout, in pixels.  
	 *
	 * @return the spacing of the fill layout
	 */
	public int getSpacing() {
		return spacing;
	}

	/**
	 * Computes and returns the size of the component
	 * according to specified hints.
	 *
	 * @param component component to compute-size for
	 * @param wHint maximum width to compute size for
	 * @param hHint maximum height to compute size for
	 * @return the size of the children according to this layout
	 */
	Point computeChildSize(Component component, int wHint, int hHint) {
		// Layout data of any other type causes a ClassCastException. A missing one is replaced by
		// a new FillData that stays on the component.
		FillData data = (FillData)component.getLayoutData();
		if (data == null) {
			data = new FillData();
			component.setLayoutData(data);
		}
		Point size = null;
		if (wHint < 0 && hHint < 0) {
			size = data.computeSize(component, wHint, hHint);
		} else {
			int w = wHint < 0 ? wHint : Math.max(0, wHint);
			int h = hHint < 0 ? hHint : Math.max(0, hHint);
			size = data.computeSize(component, w, h);
		}
		return size;
	}
}
