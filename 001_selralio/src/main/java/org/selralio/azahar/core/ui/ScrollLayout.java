package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.ui.panel.ScrollPanel;

/**
 * A layout that divides a panel in three parts.  The first and last parts are
 * scroll arrows and the middle part is a content panel.  This layout is intended to be used within a 
 * {@link ScrollPanel}.
 * 
 * @see ScrollPanel
 */
public class ScrollLayout implements Layout {

	private final boolean horizontal;
	
	
	public ScrollLayout (boolean horizontal) {
		this.horizontal = horizontal;
	}
	
	public String toString() {
		return super.toString()+(this.horizontal ? "(horizontal)" : "(vertical)");
	}
	
	/**
	 * @see Layout#computeSize(Panel, int, int)
	 */
	public Point computeSize (Panel panel, int wHint, int hHint) {
		
		if (!(panel instanceof ScrollPanel))
			throw new IllegalArgumentException(
					"this layout is intended to be used only with ScrollPanel");
		
		Point result = new Point(wHint, hHint);
		int arrowSize = ((ScrollPanel)panel).getArrowSize();
		Panel content = ((ScrollPanel)panel).getContent();
		Point contentSize = new Point(0, 0);

		if (content != null) {
			// size of content along scroll direction is irrelevant
			contentSize = this.horizontal ? 
					  content.computeSize(-1, hHint)
					: content.computeSize(wHint, -1);
		}
		
		if (wHint < 0) {
			// With no width hint, a horizontal panel asks only for its two arrows, e.g. arrowSize
			// 20 gives 40. Hints of zero or more are returned unchanged.
			result.x = this.horizontal ? 2 * arrowSize : contentSize.x;
		}
		
		if (hHint < 0) {
			result.y = this.horizontal ? contentSize.y : 2 * arrowSize;
		}

		return result;
	}

	/**
	 * @see Layout#layout(Panel)
	 */
	public void layout(Panel panel) {
		
		if (!(panel instanceof ScrollPanel))
			throw new IllegalArgumentException(
					"this layout is intended to be used only with ScrollPanel");
		
		Point size = panel.getSize();
		if (size.x == 0 || size.y == 0)
			return;
		
		int arrowSize = ((ScrollPanel)panel).getArrowSize();
		Component[] arrow = ((ScrollPanel)panel).getArrows();
		
		if (this.horizontal) {
			arrow[0].setBounds(0, 0, arrowSize, size.y, false);
			// The second arrow sits at the far end, e.g. size.x 300 and arrowSize 20 put it at x
			// 280.
			arrow[1].setBounds(
					size.x - arrowSize, 
					0, 
					arrowSize, 
					size.y, 
					false);
		} else {
			arrow[0].setBounds(0, 0, size.x, arrowSize, false);
			arrow[1].setBounds(
					0, 
					size.y - arrowSize, 
					size.x, 
					arrowSize, 
					false);
		}
			
		Panel content = ((ScrollPanel)panel).getContent();
		if (content != null) {
			Rectangle bounds = content.getBounds();
			Point contentSize = content.computeSize(
					(this.horizontal ? -1 : size.x), 
					(this.horizontal ? size.y : -1));
			
			// control position/size of content along scroll direction
			bounds.x = this.horizontal ? bounds.x : 0;
			// Only the cross axis is pinned to 0. The position along the scroll direction is kept
			// from the current bounds.
			bounds.y = this.horizontal ? 0 : bounds.y;
			if (this.horizontal) {
				// Content is at least as wide as the gap between the arrows, and longer content
				// exceeds it. Example: size.x 300 and arrowSize 20 give a minimum of 260.
				bounds.width = Math.max(size.x - (2 * arrowSize), contentSize.x);
				bounds.height = size.y;
			} else {
				bounds.width = size.x;
				bounds.height = Math.max(size.y - (2 * arrowSize), contentSize.y);
			}
			
			content.setBounds(bounds.x, bounds.y, bounds.width, bounds.height, false);
		}
		
		// hide components that are neither the content nor the arrows
		Component[] children = panel.getChildren();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			if (child != content
					&& child != arrow[0]
					&& child != arrow[1]) {
				// Zero size at a negative position keeps other children out of view.
				child.setBounds(-200, -200, 0, 0, false);
			}
		}
	}
}
