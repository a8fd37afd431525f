/*
 * Places its child components with a GridCenterLayout built from 1, the icon count given to the
 * constructor, and 1.
 */
package org.selralio.azahar.apps.hola.gui;

import org.selralio.azahar.core.ui.GridCenterLayout;
import org.selralio.azahar.core.ui.Panel;

public class IconRow extends Panel {

	public IconRow(Panel parent, int nIcons) {
		super(parent);
		setLayout(new GridCenterLayout(1, nIcons, 1));
	}

}
