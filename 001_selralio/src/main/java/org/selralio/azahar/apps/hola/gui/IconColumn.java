/*
 * Stacks child components in a horizontally centred column of fixed-height icon slots, spacing the
 * slots with the height that whole icons leave over in the parent. setIconSize installs the layout
 * and keeps a typed reference to it, so getVisibleIcons returns 0 until setIconSize has been
 * called.
 */
package org.selralio.azahar.apps.hola.gui;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;

public class IconColumn extends Panel {
	/**
	 * Stays null until setIconSize runs.
	 */
	private IconColumnLayout layout;

	private static class IconColumnLayout implements Layout {
		private static final int MIN_SPACING = 5;
		private Point iconSize;

		/**
		 * A zero height would make the divisions by iconSize.y throw.
		 */
		private IconColumnLayout(Point iconSize) {
			if (iconSize.x > 0 && iconSize.y > 0)
				this.iconSize = iconSize;
			else
				throw new IllegalArgumentException();
		}

		public String toString() {
			return new StringBuffer("iconSize=").append(iconSize).toString();
		}

		public Point computeSize(Panel panel, int wHint, int hHint) {
			int w = wHint;
			int h = hHint;
			if (wHint < 0)
				w = 10 + iconSize.x;
			if (hHint < 0) {
				int ySpacing = computeSpacing(panel);
				// Example: parent height 130 and icon height 40 give 3 icons, remainder 10 and
				// spacing 10/4 = 2, so two children need 2*(2+40)+2 = 86.
				h = panel.getNumberOfChildren() * (ySpacing + iconSize.y) + ySpacing;
			}
			return new Point(w, h);
		}

		public void layout(Panel panel) {
			Rectangle clientArea = panel.getClientArea();
			Point size = new Point(clientArea.width, clientArea.height);

			int ySpacing = computeSpacing(panel);
			Component[] children = panel.getChildren();
			for (int i = 0; i < children.length; i++) {
				Point cSize = children[i].computeSize(size.x, iconSize.y);
				// Slot i begins after i+1 gaps and i icons, so with spacing 2 and icon height 40
				// the second child sits at y = 44.
				children[i].setBounds(
					(size.x - cSize.x) / 2,
					ySpacing * (i + 1) + iconSize.y * i,
					cSize.x,
					cSize.y);
			}
		}

		// Drops one icon when the gaps between fitting icons would be too narrow.
		public int getVisibleIcons(Panel panel) {
			int height = panel.getParent().getSize().y;
			int nIcons = height / iconSize.y;
			int ySpacing = ((height % iconSize.y) / (nIcons + 1));
			// With height 130 and icon height 40 the spacing is 2, below 5, so 2 icons are
			// reported.
			return (ySpacing >= MIN_SPACING ? nIcons : nIcons - 1);
		}

		// Spreads the height left over by whole icons evenly over the gaps around them.
		private int computeSpacing(Panel panel) {
			int height = panel.getParent().getSize().y;
			int nIcons = height / iconSize.y;
			return ((height % iconSize.y) / (nIcons + 1));
		}
	}

	public IconColumn(Panel parent) {
		super(parent);
	}

	public void setIconSize(Point iconSize) {
		setLayout(new IconColumnLayout(iconSize));
		layout = (IconColumnLayout) getLayout();
	}

	public int getVisibleIcons() {
		return (layout != null ? layout.getVisibleIcons(this) : 0);
	}
}
