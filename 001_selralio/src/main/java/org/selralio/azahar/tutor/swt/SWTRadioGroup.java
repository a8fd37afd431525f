/*
 * Radio buttons are built on the display thread inside a parent Composite, one per label. Each
 * shows its label translated by the LanguageBundle and carries the matching entry of values as its
 * data. The first button starts selected. Every selection event runs updateRadioButtons, so only
 * the clicked button stays selected, and getSelectedValue returns the data of the first selected
 * button as a string.
 */
package org.selralio.azahar.tutor.swt;

import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.RadioGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SWTRadioGroup implements RadioGroup, SelectionListener {
		
	private Button[] radioButtons;
	private final int tam;
	
	public SWTRadioGroup(final Composite group, final String[] options, final  String[] values, final LanguageBundle lang) {
		// options and values are read by the same index, so values needs at least as many entries
		// as options.
		tam = options.length;
		
		radioButtons = new Button[tam];
		
		final GridData gd = new GridData(GridData.FILL_BOTH);
		
		group.getDisplay().syncExec(new Runnable() {
				
				public void run() {
					for(int i = 0; i < tam; i++) {					
						radioButtons[i] = new Button(group, SWT.RADIO);
						radioButtons[i].setText(lang.getString(options[i]));
						radioButtons[i].setData(values[i]);
						radioButtons[i].setLayoutData(gd);
						radioButtons[i].addSelectionListener(SWTRadioGroup.this);						
					}
					radioButtons[0].setSelection(true);
				}
		});
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		updateRadioButtons((Button)e.widget);
	}
	
	public String getSelectedValue() {
		int i = 0;
		
		while(i < tam && !radioButtons[i].getSelection()) {
			i++;
		}
		
		return radioButtons[i].getData().toString();
	}
		
	private void updateRadioButtons(Button btnSelected) {
		int tam = radioButtons.length;
		
		for(int i=0; i<tam; i++) {
			if(radioButtons[i] == btnSelected) {
				radioButtons[i].setSelection(true);
			}
			else {
				radioButtons[i].setSelection(false);
			}
		}
	}
}
