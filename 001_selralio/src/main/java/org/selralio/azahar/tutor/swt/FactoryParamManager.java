/*
 * SWT implementation of ParamFactory: each method casts the parent ParamGroup to SWTParamGroup to
 * get its Composite and builds the widget there, so a parent from another implementation fails
 * with ClassCastException. The LanguageBundle is passed only to radio groups, which translate
 * their labels.
 */
package org.selralio.azahar.tutor.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ParamFactory;
import org.selralio.azahar.tutor.ParamGroup;
import org.selralio.azahar.tutor.RadioGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FactoryParamManager implements ParamFactory {
	
	private LanguageBundle lang;

	public FactoryParamManager(LanguageBundle lang) {
		this.lang = lang;		
	}
	
	public ParamGroup createParamGroup(ParamGroup grupo, String title, int cols) {
		return new SWTParamGroup(((SWTParamGroup)grupo).getComposite(), title, cols, true);
	}
	
	public RadioGroup createRadioGroup(ParamGroup grupo, String[] labels, String[] values) {
		return new SWTRadioGroup(((SWTParamGroup)grupo).getComposite(), labels, values, lang);
	}
	
	public void createLabel(ParamGroup parent, final String text, final int cols) {
		final Composite swtParamComposite = ((SWTParamGroup)parent).getComposite();		
		// syncExec runs the widget creation on the display thread and blocks until it finishes, so
		// the label exists when the method returns.
		swtParamComposite.getDisplay().syncExec(
				new Runnable() {					
					public void run() {						
						Label label = new Label(swtParamComposite, SWT.NONE);
						label.setText(text);
						
						GridData gd = new GridData();
						gd.horizontalSpan = cols;
						
						label.setLayoutData(gd);
					}
		});		
	}
	
	/**
	 * Single-column label: a horizontal span of 1.
	 */
	public void createLabel(ParamGroup parent, final String text) {
		createLabel(parent, text, 1);		
	}

}
