/*
 * Creates, on the display thread, the SWT container behind a ParamGroup: a titled Group when a
 * title is given, otherwise a plain Composite, filling its cell with a GridLayout of the requested
 * columns. getComposite hands that container to FactoryParamManager as the parent for nested
 * widgets.
 */
package org.selralio.azahar.tutor.swt;

import org.selralio.azahar.tutor.ParamGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class SWTParamGroup implements ParamGroup {
	
	private Composite group;
		
	public SWTParamGroup(final Composite parent, final String title, final int cols,
						 final boolean makeColumnsEqualWidth) {
		
		// syncExec blocks until the runnable has run, so group is set before the constructor
		// returns.
		parent.getDisplay().syncExec(
				new Runnable() {
					
					public void run() {
						if(title!= null) {
							group = new Group(parent, SWT.NONE);
							((Group)group).setText(title);
						}
						else {
							group = new Composite(parent, SWT.NONE);
						}
						
						GridData gd = new GridData(GridData.FILL_BOTH);
						
						group.setLayoutData(gd);
						group.setLayout(new GridLayout(cols, makeColumnsEqualWidth));								
					}
		});
	}
	
	Composite getComposite() {
		return group;
	}
	
	@SuppressWarnings("unused")
	private GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth){
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		
		layout.marginWidth 	   = DefaultMetrics.MARGIN_WIDTH;
		layout.marginHeight    = DefaultMetrics.MARGIN_HEIGHT;
		layout.verticalSpacing = DefaultMetrics.SPACING_VERTICAL;

		return layout;
	}

}
