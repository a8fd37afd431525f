package org.selralio.azahar.core.ui.teacch;

import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.panel.IconPanelDef;

/**This panel shows a Hand. A Hand is a group of pictograms.*/

public class HandPanel extends IconPanelDef{
	
	/**Constructor of the Hand panel*/
	public HandPanel(Panel parent){
		// The layout data is fixed here; callers supply only the parent panel.
		super(parent,new IconPanelDef.Data(1,3,1));
		
	}

}
